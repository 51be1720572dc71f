/*
 * Holds one enum of two priority choices followed by a __Null constant, with a static key string
 * repeating the enum's name.
 */
package com.obvovan.bfelement;

public class BFElementModelCapabilityDefinition {
    public static enum ModelCapabilityAutoCutSettingPriorityWhenEveryTrueLastFalse {
        PrioritizeAutoCutEveryTrue,
        PrioritizeAutoCutLastFalse,
        __Null;
        
        public static final String key = "ModelCapabilityAutoCutSettingPriorityWhenEveryTrueLastFalse";
    }
}

package com.obvovan.sdk.esprint;

import com.obvovan.ptouch.sdk.PrinterInfo;

/**
 * Maps QL model names to PrinterInfo.Model constants. Undefined carries a null value.
 */
public enum QLModel {
    QL_810W("QL-810W", PrinterInfo.Model.QL_810W),
    QL_820NWB("QL-820NWB", PrinterInfo.Model.QL_820NWB),
    QL_1110NWB("QL-1110NWB", PrinterInfo.Model.QL_1110NWB),
    Undefined(null, null);

    private final String modelName;
    public final PrinterInfo.Model value;
    QLModel(String modelName, PrinterInfo.Model value) {
        this.modelName = modelName;
        this.value = value;
    }

    /**
     * A name is matched with contains(), so "Brother QL-820NWB" gives QL_820NWB; a null or unknown
     * name gives Undefined.
     */
    public static QLModel from(String name) {
        if (name != null) {
            for (QLModel model : values()) {
                if (model.modelName != null && name.contains(model.modelName))
                    return model;
            }
        }
        return Undefined;
    }
}

package com.obvovan.sdk.esprint;

import com.obvovan.ptouch.sdk.PrinterInfo;

/**
 * Maps MW model names to PrinterInfo.Model constants. Undefined carries a null value.
 */
public enum MWModel {
    // "MW-260MFi" contains "MW-260", so it comes first: from() takes the first match.
    MW_145BT("MW-145BT", PrinterInfo.Model.MW_145BT),
    MW_145MFi("MW-145MFi", PrinterInfo.Model.MW_145MFi),
    MW_170("MW-170", PrinterInfo.Model.MW_170),
    MW_260MFi("MW-260MFi", PrinterInfo.Model.MW_260MFi),
    MW_260("MW-260", PrinterInfo.Model.MW_260),
    MW_270("MW-270", PrinterInfo.Model.MW_270),
    Undefined(null, null);

    private final String modelName;
    public final PrinterInfo.Model value;
    MWModel(String modelName, PrinterInfo.Model value) {
        this.modelName = modelName;
        this.value = value;
    }

    /**
     * A name is matched with contains(), so "Brother MW-270" gives MW_270; a null or unknown name
     * gives Undefined.
     */
    public static MWModel from(String name) {
        if (name != null) {
            for (MWModel model : values()) {
                if (model.modelName != null && name.contains(model.modelName))
                    return model;
            }
        }
        return Undefined;
    }
}

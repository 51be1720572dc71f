package com.obvovan.sdk.esprint;

import com.obvovan.sdk.common.device.Device;

/**
 * Device entry for an MW printer. It pairs the displayed model name with its MWModel.
 */
public class MWPrinter extends Device {
    private static final long serialVersionUID = 3106454563447785206L;
    public MWModel model;
    public MWPrintCapabilities capabilities;

    public MWPrinter(String modelName, MWModel model) {
        this.modelName = modelName;
        this.model = model;
        this.capabilities = new MWPrintCapabilities();
    }
}

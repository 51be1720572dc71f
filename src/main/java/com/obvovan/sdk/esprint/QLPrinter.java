package com.obvovan.sdk.esprint;

import com.obvovan.sdk.common.device.Device;

/**
 * Device entry for a QL printer. It pairs the displayed model name with its QLModel.
 */
public class QLPrinter extends Device {
    private static final long serialVersionUID = -7723170950263478311L;
    public QLModel model;
    /**
     * Each printer gets its own capabilities object, but that object's lists are the shared
     * presets.
     */
    public QLPrintCapabilities capabilities;

    public QLPrinter(String modelName, QLModel model) {
        this.modelName = modelName;
        this.model = model;
        this.capabilities = new QLPrintCapabilities();
    }
}

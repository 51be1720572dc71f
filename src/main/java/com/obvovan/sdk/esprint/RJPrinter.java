/*
 * An RJ-series Device that pairs the reported model name with its RJModel constant and a
 * capabilities object built from the series presets.
 */
package com.obvovan.sdk.esprint;

import com.obvovan.sdk.common.device.Device;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class RJPrinter extends Device {
    private static final long serialVersionUID = 6701733854722605791L;

    /**
     * modelName is stored as given and is not checked against model, so a caller may pass
     * Undefined, whose value is null; RJModel.from is one way to derive the constant from the
     * name.
     */
    public RJPrinter(String modelName, RJModel model) {
        this.modelName = modelName;
        this.model = model;
        // Each printer gets its own capabilities object, but that object's lists are the shared
        // unmodifiable presets.
        this.capabilities = new RJPrintCapabilities();
    }

    // RJModel type enum
    public RJModel model;
    // Printer Capabilities (extended for print control)
    public RJPrintCapabilities capabilities;

    // Supported RJSeries models
    private static final List<String> RJ_SERIES = Collections.unmodifiableList(
            Arrays.asList(
                    RJModel.RJSeriesTable.MODELNAME_RJ_2030,
                    RJModel.RJSeriesTable.MODELNAME_RJ_2050,
                    RJModel.RJSeriesTable.MODELNAME_RJ_2140,
                    RJModel.RJSeriesTable.MODELNAME_RJ_2150,
                    RJModel.RJSeriesTable.MODELNAME_RJ_3230B,
                    RJModel.RJSeriesTable.MODELNAME_RJ_3235B,
                    RJModel.RJSeriesTable.MODELNAME_RJ_3250WB,
                    RJModel.RJSeriesTable.MODELNAME_RJ_3255WB,
                    RJModel.RJSeriesTable.MODELNAME_RJ_4230B,
                    RJModel.RJSeriesTable.MODELNAME_RJ_4235B,
                    RJModel.RJSeriesTable.MODELNAME_RJ_4250WB,
                    RJModel.RJSeriesTable.MODELNAME_RJ_4255WB
            )
    );
}

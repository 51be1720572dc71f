/*
 * Represents one TD-series device by its model name, its TDModel and a new TDPrintCapabilities
 * built from the series presets. TD_2000_SERIES holds model-name strings in an unmodifiable list.
 */
package com.obvovan.sdk.esprint;

import com.obvovan.sdk.common.device.Device;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class TDPrinter extends Device{
    private static final long serialVersionUID = -1501172085573247073L;
    private static final List<String> TD_2000_SERIES = Collections.unmodifiableList(Arrays.asList("TD-2320D","TD-2320DF","TD-2320DSA","TD-2350D","TD-2350DF","TD-2350DSA","TD-2350DFSA"));
    public TDModel model;
    public TDPrintCapabilities capabilities;
    /**
     * Each printer gets its own capabilities object, but the lists inside it are the shared
     * presets.
     */
    public TDPrinter(String modelName, TDModel model) {
        this.modelName = modelName;
        this.model = model;
        this.capabilities = new TDPrintCapabilities();
    }
}

/*
 * Represents one PJ printer with its model and its own capability set. The constructor builds a
 * fresh PJPrintCapabilities for each printer. For a model name that contains a listed 700 or 800
 * series name, it replaces printerCase with every PrinterCase value; any other model keeps only
 * RollCaseOff.
 */
package com.obvovan.sdk.esprint;

import com.obvovan.sdk.common.device.Device;
import com.obvovan.sdk.common.device.printer.PrinterCase;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class PJPrinter extends Device {
    private static final long serialVersionUID = -1501172085573247073L;
    private static final List<String> PJ_700_SERIES = Collections.unmodifiableList(Arrays.asList(
            "PJ-762",
            "PJ-763MFi",
            "PJ-763",
            "PJ-773",
            "PJ-722",
            "PJ-723"
    ));
    private static final List<String> PJ_800_SERIES = Collections.unmodifiableList(Arrays.asList(
            "PJ-822",
            "PJ-823",
            "PJ-862",
            "PJ-863",
            "PJ-883"
    ));

    public PJModel model;
    public PJPrintCapabilities capabilities;

    public PJPrinter(final String modelName, final PJModel model) {
        this.modelName = modelName;
        this.model = model;
        this.capabilities = new PJPrintCapabilities();

        if (isPJ700Series(modelName) || isPJ800Series(modelName)) {
            this.capabilities.printerCase = Collections.unmodifiableList(Arrays.asList(PrinterCase.values()));
        }
    }

    /**
     * Case-insensitive substring match, so "PJ-763MFi" matches both "PJ-763MFi" and "PJ-763"; a
     * null name never matches.
     */
    private boolean isPJ700Series(String modelName) {
        for (String pj700ModelName : PJ_700_SERIES) {
            if (modelName != null && modelName.toLowerCase(Locale.getDefault())
                    .contains(pj700ModelName.toLowerCase(Locale.getDefault()))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same matching as isPJ700Series, against the 800 series list.
     */
    private boolean isPJ800Series(String modelName) {
        for (String pj800ModelName : PJ_800_SERIES) {
            if (modelName != null && modelName.toLowerCase(Locale.getDefault())
                    .contains(pj800ModelName.toLowerCase(Locale.getDefault()))) {
                return true;
            }
        }
        return false;
    }
}

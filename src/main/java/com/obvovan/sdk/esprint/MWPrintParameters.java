/*
 * Starts MW print settings at A6, black and white, with error diffusion.
 */
package com.obvovan.sdk.esprint;

import com.obvovan.sdk.common.device.ColorProcessing;
import com.obvovan.sdk.common.device.MediaSize;
import com.obvovan.sdk.common.device.printer.PrintHalftone;
import com.obvovan.sdk.print.PrintParameters;

/**
 * Print settings for MW-series printers. The defaults fit MWPrintCapabilities.
 */
public class MWPrintParameters extends PrintParameters {
    /**
     * The one setting added to the inherited parameters.
     */
    public PrintHalftone halftone;

    public MWPrintParameters() {
        paperSize = MediaSize.A6;
        color = ColorProcessing.BlackAndWhite;
        halftone = PrintHalftone.ErrorDiffusion;
    }
}

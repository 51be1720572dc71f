/*
 * Sets each inherited capability list to the options MW printers take: two paper sizes, one value
 * for every other setting, and a copy limit.
 */
package com.obvovan.sdk.esprint;

import com.obvovan.sdk.common.ContentType;
import com.obvovan.sdk.common.device.ColorProcessing;
import com.obvovan.sdk.common.device.Duplex;
import com.obvovan.sdk.common.device.MediaSize;
import com.obvovan.sdk.common.device.Resolution;
import com.obvovan.sdk.common.device.printer.PrintCapabilities;
import com.obvovan.sdk.common.device.printer.PrintColorMatching;
import com.obvovan.sdk.common.device.printer.PrintMargin;
import com.obvovan.sdk.common.device.printer.PrintMediaType;
import com.obvovan.sdk.common.device.printer.PrintOrientation;
import com.obvovan.sdk.common.device.printer.PrintQuality;
import com.obvovan.sdk.common.device.printer.PrintScale;

import java.util.Arrays;
import java.util.Collections;

/**
 * Capabilities of MW-series printers: A6 and A7 sheets, black and white at 300 dpi.
 */
public class MWPrintCapabilities extends PrintCapabilities {
    /**
     * Fixed serialization id, so stored instances keep deserializing while it stays unchanged.
     */
    private static final long serialVersionUID = -2978245165418330524L;

    public MWPrintCapabilities() {
        // A6 comes first, the size MWPrintParameters defaults to.
        paperSizes = Arrays.asList(MediaSize.A6, MediaSize.A7);
        // Lists from Collections.singletonList and Arrays.asList cannot change size, so adding an
        // option to an instance throws UnsupportedOperationException.
        mediaTypes = Collections.singletonList(PrintMediaType.Plain);
        colorTypes = Collections.singletonList(ColorProcessing.BlackAndWhite);
        duplices = Collections.singletonList(Duplex.Simplex);
        qualities = Collections.singletonList(PrintQuality.Document);
        resolutions = Collections.singletonList(new Resolution(300, 300));
        margins = Collections.singletonList(PrintMargin.Normal);
        colorMatchings = Collections.singletonList(PrintColorMatching.ContentOriginal);
        orientations = Collections.singletonList(PrintOrientation.AutoRotation);
        scales = Collections.singletonList(PrintScale.FitToPrintableArea);
        printableContents = Collections.singletonList(ContentType.IMAGE_JPEG);
        // A plain number rather than a list, unlike the other settings.
        maxCopyCount = 100;
    }
}

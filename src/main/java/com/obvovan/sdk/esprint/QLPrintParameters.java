/*
 * Holds the print settings for a QL-series job, extending the common print parameters with feed,
 * halftone, alignment, density, cutting, label and quality options. The constructor gives every
 * field a default suited to a 103 by 164 mm receipt at 300 dpi.
 */
package com.obvovan.sdk.esprint;

import com.obvovan.ptouch.sdk.LabelInfo;
import com.obvovan.ptouch.sdk.PrinterInfo;
import com.obvovan.sdk.common.ContentType;
import com.obvovan.sdk.common.device.ColorProcessing;
import com.obvovan.sdk.common.device.Duplex;
import com.obvovan.sdk.common.device.HorizontalAlignment;
import com.obvovan.sdk.common.device.MediaSize;
import com.obvovan.sdk.common.device.Resolution;
import com.obvovan.sdk.common.device.VerticalAlignment;
import com.obvovan.sdk.common.device.printer.PrintCollate;
import com.obvovan.sdk.common.device.printer.PrintFeedMode;
import com.obvovan.sdk.common.device.printer.PrintHalftone;
import com.obvovan.sdk.common.device.printer.PrintMargin;
import com.obvovan.sdk.common.device.printer.PrintMediaType;
import com.obvovan.sdk.common.device.printer.PrintOrientation;
import com.obvovan.sdk.common.device.printer.PrintQuality;
import com.obvovan.sdk.common.device.printer.PrintScale;
import com.obvovan.sdk.common.device.printer.PrinterCase;
import com.obvovan.sdk.print.PrintParameters;

public class QLPrintParameters extends PrintParameters {
    public PrintFeedMode feedMode;
    public PrintHalftone halftone;
    public HorizontalAlignment hAlignment;
    public VerticalAlignment vAlignment;
    public int density;
    public PrinterCase printerCase;
    public boolean cutZeroData;
    /**
     * Holds an ordinal of `LabelInfo.QL1100` rather than the enum value, so its meaning depends on
     * the order of that enum's constants.
     */
    public int labelNameIndex;
    public boolean isAutoCut;
    public boolean isCutAtEnd;
    public int biColorRedEnhancement;
    public PrinterInfo.PrintQuality printQuality;

    public QLPrintParameters() {
        super();

        // This default paper size matches the default `labelNameIndex` below, which points at the
        // W103H164 label.
        paperSize = MediaSize.Receipt103MmBy164Mm;
        mediaType = PrintMediaType.Plain;
        duplex = Duplex.Simplex;
        color = ColorProcessing.BlackAndWhite;
        orientation = PrintOrientation.AutoRotation;
        scale = PrintScale.FitToPrintableArea;
        quality = PrintQuality.Document;
        resolution = new Resolution(300, 300);
        margin = PrintMargin.Normal;

        printContent = ContentType.IMAGE_JPEG;

        // One uncollated copy is the default, so a job prints each page once unless these are
        // changed.
        copyCount = 1;
        collate = PrintCollate.OFF;

        feedMode = PrintFeedMode.Free;
        halftone = PrintHalftone.Threshold;
        hAlignment = HorizontalAlignment.CENTER;
        vAlignment = VerticalAlignment.CENTER;
        // Default print density; the allowed values are in the capability's `densities` list.
        density = 5;
        printerCase = PrinterCase.RollCaseOff;

        cutZeroData = false;

        // The ordinal is taken when each instance is built, so it follows the enum order at run
        // time.
        labelNameIndex = LabelInfo.QL1100.W103H164.ordinal();

        // Both cut flags default to true, and `cutZeroData` stays false.
        isAutoCut = true;
        isCutAtEnd = true;

        biColorRedEnhancement = 0;
        printQuality = PrinterInfo.PrintQuality.HIGH_RESOLUTION;
    }

    @Override
    public String toString() {
        // Lists only the QL-specific fields, not the inherited settings such as paper size or copy
        // count.
        return "QLPrintParameters(feedMode=" + feedMode + ", halftone=" + halftone + ", hAlignment=" + hAlignment
                + ", vAlignment=" + vAlignment + ", density=" + density + ", printerCase=" + printerCase
                + ", cutZeroData=" + cutZeroData + ", labelNameIndex=" + labelNameIndex + ", isAutoCut=" + isAutoCut
                + ", isCutAtEnd=" + isCutAtEnd + ", biColorRedEnhancement=" + biColorRedEnhancement + ", printQuality="
                + printQuality + ")";
    }
}

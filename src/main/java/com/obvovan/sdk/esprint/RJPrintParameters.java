/*
 * Holds the settings for one RJ print job as public fields. The constructor fills every inherited
 * PrintParameters field and the seven RJ-specific fields with starting values, which a caller may
 * overwrite field by field.
 */
package com.obvovan.sdk.esprint;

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
import com.obvovan.sdk.print.PrintParameters;

public class RJPrintParameters extends PrintParameters {

    /**
     * Media type, color, duplex, orientation, scale, margin and content each start at the only
     * entry that the matching single-value list in RJSeriesPresets offers.
     */
    public RJPrintParameters() {
        this.paperSize = MediaSize.A4;
        this.mediaType = PrintMediaType.Plain;
        this.duplex = Duplex.Simplex;
        this.color = ColorProcessing.BlackAndWhite;
        this.orientation = PrintOrientation.AutoRotation;
        this.scale = PrintScale.FitToPrintableArea;
        this.quality = PrintQuality.Document;
        this.resolution = new Resolution(300, 300);
        this.margin = PrintMargin.Normal;
        this.printContent = ContentType.IMAGE_JPEG;
        // The capabilities report a maximum copy count of 100 (RJ_COPYCOUNT), so 1 is at the
        // bottom of that range.
        this.copyCount = 1;
        this.collate = PrintCollate.OFF;
        // Free is the first of the four modes in RJ_FEEDMODES, and ErrorDiffusion on the next line
        // is the second of the three halftones in RJ_HALFTONES.
        this.feedMode = PrintFeedMode.Free;
        this.halftone = PrintHalftone.ErrorDiffusion;
        this.hAlignment = HorizontalAlignment.CENTER;
        this.vAlignment = VerticalAlignment.CENTER;
        // Density 5 lies inside the range 0 to 9 that RJ_DENSITIES offers.
        this.density = 5;
        this.cutZeroData = false;
        this.paperCount = 1;
    }

    // paper feed mode
    public PrintFeedMode feedMode;
    // to set halftone dithering pattern
    public PrintHalftone halftone;
    // to set a horizontal alignment of printing area
    public HorizontalAlignment hAlignment;
    // to set a vertical alignment of printing area
    public VerticalAlignment vAlignment;
    // to set density of printing
    public int density;
    // if "true", cut data that all pixel value is zero
    public boolean cutZeroData;
    // paper count for multiple label paper
    public int paperCount;


    /**
     * Prints only the seven RJ-specific fields, not the inherited ones.
     */
    @Override
    public String toString() {
        return "RJPrintParameters(" +
                "feedMode=" + this.feedMode +
                ", halftone=" + this.halftone +
                ", hAlignment=" + this.hAlignment +
                ", vAlignment=" + this.vAlignment +
                ", density=" + this.density +
                ", cutZeroData=" + this.cutZeroData +
                ", paperCount=" + this.paperCount +
                ")";
    }
}

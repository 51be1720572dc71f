/*
 * Holds the settings for one PJ print job: the common PrintParameters fields plus feed mode,
 * halftone, alignments, density and printer case. The constructor gives each field a default, and
 * every default is one of the values listed in PJSeriesPresets. A freshly built object therefore
 * stays within the PJ capability lists until a caller changes one of the public fields.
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
import com.obvovan.sdk.common.device.printer.PrinterCase;
import com.obvovan.sdk.print.PrintParameters;

public class PJPrintParameters extends PrintParameters {
    public PrintFeedMode feedMode;
    public PrintHalftone halftone;
    public HorizontalAlignment hAlignment;
    public VerticalAlignment vAlignment;
    /**
     * PJSeriesPresets allows densities 0 through 9 only.
     */
    public int density;
    public PrinterCase printerCase;

    public PJPrintParameters() {
        //default values for basic settings
        this.paperSize = MediaSize.A4;
        this.mediaType = PrintMediaType.Plain;
        this.duplex = Duplex.Simplex;
        this.color = ColorProcessing.BlackAndWhite;
        this.orientation = PrintOrientation.AutoRotation;
        this.scale = PrintScale.FitToPrintableArea;
        this.quality = PrintQuality.Document;
        // 300 by 300 is one of the two resolutions the presets list; the other is 150 by 150.
        this.resolution = new Resolution(300, 300);
        this.margin = PrintMargin.Normal;
        this.printContent = ContentType.IMAGE_JPEG;
        this.copyCount = 1;
        this.collate = PrintCollate.OFF;
        //default special settings
        this.feedMode = PrintFeedMode.Free;
        this.halftone = PrintHalftone.ErrorDiffusion;
        this.hAlignment = HorizontalAlignment.CENTER;
        this.vAlignment = VerticalAlignment.CENTER;
        this.density = 5;
        this.printerCase = PrinterCase.RollCaseOff;
    }

    /**
     * Prints only the PJ-specific settings, not the inherited ones.
     */
    @Override
    public String toString() {
        return "PJPrintParameters(" +
                //Values
                "feedMode=" + feedMode +
                ", halftone=" + halftone +
                ", hAlignment=" + hAlignment +
                ", vAlignment=" + vAlignment +
                ", density=" + density +
                ", printerCase=" + printerCase +
                ")";
    }

}

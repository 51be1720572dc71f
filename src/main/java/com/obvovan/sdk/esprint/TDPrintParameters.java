/*
 * Holds one TD print job's settings: the general PrintParameters fields, plus feed mode, halftone,
 * alignments, density, zero-data cutting and a PrinterInfo print quality. The constructor fills
 * every field with a default, so a new instance can be used as it stands or adjusted field by
 * field.
 */
package com.obvovan.sdk.esprint;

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
import com.obvovan.sdk.print.PrintParameters;

public class TDPrintParameters extends PrintParameters {
    
    public PrintFeedMode feedMode;
    
    public PrintHalftone halftone;
    
    public HorizontalAlignment hAlignment;
    
    public VerticalAlignment vAlignment;
    
    /**
     * Density level; the default of 5 sits inside the 0 to 9 range that
     * TDSeriesPresets.TD_DENSITIES offers.
     */
    public int density;
    
    public boolean cutZeroData;
    
    /**
     * Kept apart from the inherited quality field because it uses PrinterInfo's own enum; the
     * constructor sets both, and they are not linked.
     */
    public PrinterInfo.PrintQuality printQuality;
    
    public TDPrintParameters() {
        paperSize = MediaSize.A4;
        mediaType = PrintMediaType.Plain;
        duplex = Duplex.Simplex;
        color = ColorProcessing.BlackAndWhite;
        orientation  = PrintOrientation.Portrait;
        scale = PrintScale.FitToPrintableArea; 
        quality =  PrintQuality.Document;
        // 300 by 300 is the higher of the two resolutions listed in
        // TDSeriesPresets.TD_RESOLUTIONS.
        resolution = new Resolution(300, 300);
        margin = PrintMargin.Normal;
        printContent = ContentType.IMAGE_JPEG;
        copyCount = 1;
        collate = PrintCollate.ON;
        // Free is the first of the four feed modes in TD_FEEDMODES, and ErrorDiffusion below is
        // one of its three halftones.
        feedMode = PrintFeedMode.Free;
        halftone = PrintHalftone.ErrorDiffusion;
        hAlignment = HorizontalAlignment.CENTER;
        vAlignment = VerticalAlignment.CENTER;
        density = 5;
        cutZeroData = false;
        printQuality = PrinterInfo.PrintQuality.NORMAL;
    }

}

package com.obvovan.sdk.print;

import com.obvovan.sdk.common.ContentType;
import com.obvovan.sdk.common.device.ColorProcessing;
import com.obvovan.sdk.common.device.Duplex;
import com.obvovan.sdk.common.device.MediaSize;
import com.obvovan.sdk.common.device.Resolution;
import com.obvovan.sdk.common.device.printer.PaperEjectionTray;
import com.obvovan.sdk.common.device.printer.PaperFeedingTray;
import com.obvovan.sdk.common.device.printer.PrintCollate;
import com.obvovan.sdk.common.device.printer.PrintColorMatching;
import com.obvovan.sdk.common.device.printer.PrintMargin;
import com.obvovan.sdk.common.device.printer.PrintMediaType;
import com.obvovan.sdk.common.device.printer.PrintOrientation;
import com.obvovan.sdk.common.device.printer.PrintQuality;
import com.obvovan.sdk.common.device.printer.PrintScale;

/**
 * Settings of a print job. A new instance holds usable defaults; the series' parameter classes
 * add their own settings and defaults.
 */
public class PrintParameters {
    public MediaSize paperSize = MediaSize.A4;
    public PrintMediaType mediaType = PrintMediaType.Plain;
    public Duplex duplex = Duplex.Simplex;
    public ColorProcessing color = ColorProcessing.FullColor;
    public PrintOrientation orientation = PrintOrientation.AutoRotation;
    public PrintScale scale = PrintScale.FitToPrintableArea;
    public PrintQuality quality = PrintQuality.Document;
    /** Resolution of the page images sent to the printer. */
    public Resolution resolution = new Resolution(300, 300);
    /** Resolution the printer prints at. */
    public Resolution outputResolution = new Resolution(0, 0);
    public PrintMargin margin = PrintMargin.Normal;
    public ContentType printContent = ContentType.IMAGE_JPEG;
    public int copyCount = 1;
    public PrintCollate collate = PrintCollate.OFF;
    public PaperFeedingTray paperFeedingTray = PaperFeedingTray.AutoTray;
    public PaperEjectionTray paperEjectionTray = PaperEjectionTray.Auto_Output;
    /** Send the paper to the standard output when the chosen one is full. */
    public boolean useStdTrayWhenFull = false;
    public PrintColorMatching colorMatching = PrintColorMatching.ContentOriginal;
    public PrintColorMatching cdLabelPrintQuality = PrintColorMatching.ContentOriginal;

    // What the job was made from, for the analytics log.
    /** Print quality option chosen (-1: none). */
    public int printQuality = -1;
    /** Pages on a sheet. */
    public int layout = 1;
    public int pages;
    public long printDataSize;
    /** Kind of document (-1: unknown). */
    public int printFileType = -1;
}

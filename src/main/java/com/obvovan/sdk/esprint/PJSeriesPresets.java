/*
 * Supplies the fixed lists of allowed values, one per setting kind, that PJPrintCapabilities reads
 * into its fields, plus a plain integer copy limit of 100. Each list is wrapped unmodifiable, so
 * the instances shared by every capabilities object throw UnsupportedOperationException on add or
 * remove. Most lists hold a single value, so for those settings the PJ series accepts one choice,
 * for example Plain media, black and white, simplex, the Normal margin and JPEG content. Printer
 * case starts as RollCaseOff only, and PJPrinter widens it per model.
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
import com.obvovan.sdk.common.device.printer.PrintColorMatching;
import com.obvovan.sdk.common.device.printer.PrintFeedMode;
import com.obvovan.sdk.common.device.printer.PrintHalftone;
import com.obvovan.sdk.common.device.printer.PrintMargin;
import com.obvovan.sdk.common.device.printer.PrintMediaType;
import com.obvovan.sdk.common.device.printer.PrintOrientation;
import com.obvovan.sdk.common.device.printer.PrintQuality;
import com.obvovan.sdk.common.device.printer.PrintScale;
import com.obvovan.sdk.common.device.printer.PrinterCase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The settings with more than one allowed value are paper size (A4, Letter, Legal), four
 * qualities, resolutions of 150 or 300, three halftones, four feed modes, collate on or off and
 * ten densities.
 */
public class PJSeriesPresets {
    //supported media size
    public static final List<MediaSize> PJ_MEDIASIZES = Collections.unmodifiableList(Arrays.asList(MediaSize.A4, MediaSize.Letter, MediaSize.Legal));
    //supported media type
    public static final List<PrintMediaType> PJ_MEDIATYPES = Collections.unmodifiableList(Collections.singletonList(PrintMediaType.Plain));
    //supported color type
    public static final List<ColorProcessing> PJ_COLORS = Collections.unmodifiableList(Collections.singletonList(ColorProcessing.BlackAndWhite));
    //supported duplex mode
    public static final List<Duplex> PJ_DUPLICES = Collections.unmodifiableList(Collections.singletonList(Duplex.Simplex));
    //supported quality mode
    public static final List<PrintQuality> PJ_QUALITIES = Collections.unmodifiableList(Arrays.asList(
            PrintQuality.Draft, PrintQuality.Document, PrintQuality.WebPage, PrintQuality.Photographic));
    //supported resolution
    public static final List<Resolution> PJ_RESOLUTIONS = Collections.unmodifiableList(Arrays.asList(new Resolution(150, 150), new Resolution(300, 300)));
    //supported margin
    public static final List<PrintMargin> PJ_PRINTMARGINS = Collections.unmodifiableList(Collections.singletonList(PrintMargin.Normal));
    //supported color matching
    public static final List<PrintColorMatching> PJ_COLORMATCHINGS = Collections.unmodifiableList(Collections.singletonList(PrintColorMatching.ContentOriginal));
    //supported orientation type
    public static final List<PrintOrientation> PJ_ORIENTATIONS = Collections.unmodifiableList(Collections.singletonList(PrintOrientation.AutoRotation));
    //supported scale type
    public static final List<PrintScale> PJ_SCALES = Collections.unmodifiableList(Collections.singletonList(PrintScale.FitToPrintableArea));
    //supported file type
    public static final List<ContentType> PJ_CONTENTS = Collections.unmodifiableList(Collections.singletonList(ContentType.IMAGE_JPEG));
    //supported max copy count
    public static final int PJ_COPYCOUNT = 100;
    //supported collate on off
    public static final List<PrintCollate> PJ_COLLATES = Collections.unmodifiableList(Arrays.asList(PrintCollate.OFF, PrintCollate.ON));

    //PJ preset values
    //supported vAlignments
    public static final List<VerticalAlignment> PJ_VALIGNS = Collections.unmodifiableList(Collections.singletonList(VerticalAlignment.CENTER));
    //supported hAlignments
    public static final List<HorizontalAlignment> PJ_HALIGNS = Collections.unmodifiableList(Collections.singletonList(HorizontalAlignment.CENTER));
    //supported halftones
    public static final List<PrintHalftone> PJ_HALFTONES = Collections.unmodifiableList(Arrays.asList(PrintHalftone.PatternDither, PrintHalftone.ErrorDiffusion, PrintHalftone.Threshold));
    //supported feed modes
    public static final List<PrintFeedMode> PJ_FEEDMODES = Collections.unmodifiableList(Arrays.asList(PrintFeedMode.Free,
            PrintFeedMode.FixedPage, PrintFeedMode.EndOfPage, PrintFeedMode.EndOfPageRetract));
    //supported density
    public static final List<Integer> PJ_DENSITIES = Collections.unmodifiableList(new ArrayList<Integer>() {
        // The anonymous ArrayList subclass is serializable like its parent, so it declares its own
        // version id.
        private static final long serialVersionUID = 1L;
        // This bound is exclusive: the loop adds 0 through 9, which is ten values, so 10 itself is
        // not a valid density.
        private static final int DENSITY_MAX = 10;

        {
            // Runs in the anonymous list's instance initializer, once during static
            // initialization, before the list is wrapped unmodifiable.
            for (int i = 0; i < DENSITY_MAX; i++) {
                add(i);
            }
        }
    });
    //supported printer case, PJ-7@@ & PJ-8@@ only
    public static final List<PrinterCase> PJ_PRINTERCSASE = Collections.unmodifiableList(Collections.singletonList(PrinterCase.RollCaseOff));
}

/*
 * Static lists of the options that QL series jobs may use: media sizes, media types, color,
 * duplex, quality, resolution, margin, color matching, orientation, scale, content type,
 * alignment, halftone, feed mode and density, plus one copy count. Each list is wrapped in
 * Collections.unmodifiableList, so callers that try to add or remove entries get an
 * UnsupportedOperationException rather than changing the shared presets. Most lists hold a single
 * value, which leaves no choice for that option. The class holds only static data and is never
 * instantiated for use.
 */
package com.obvovan.sdk.esprint;

import com.obvovan.sdk.common.ContentType;
import com.obvovan.sdk.common.device.ColorProcessing;
import com.obvovan.sdk.common.device.Duplex;
import com.obvovan.sdk.common.device.HorizontalAlignment;
import com.obvovan.sdk.common.device.MediaSize;
import com.obvovan.sdk.common.device.Resolution;
import com.obvovan.sdk.common.device.VerticalAlignment;
import com.obvovan.sdk.common.device.printer.PrintColorMatching;
import com.obvovan.sdk.common.device.printer.PrintFeedMode;
import com.obvovan.sdk.common.device.printer.PrintHalftone;
import com.obvovan.sdk.common.device.printer.PrintMargin;
import com.obvovan.sdk.common.device.printer.PrintMediaType;
import com.obvovan.sdk.common.device.printer.PrintOrientation;
import com.obvovan.sdk.common.device.printer.PrintQuality;
import com.obvovan.sdk.common.device.printer.PrintScale;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/*******************************************************************************
 * Presets
 ******************************************************************************/
@SuppressWarnings("HideUtilityClassConstructor")
public class QLSeriesPresets {
    // layout (::warning:This array might be read-only)
    public static final List<MediaSize> QL_MEDIASIZES = Collections.unmodifiableList(Arrays.asList(
            MediaSize.Receipt17MmBy54Mm,
            MediaSize.Receipt29MmBy90mm,
            MediaSize.Receipt29MmBy1m,
            MediaSize.Receipt38MmBy90Mm,
            MediaSize.Receipt60MmBy86Mm,
            MediaSize.Receipt62MmBy1m,
            MediaSize.Receipt62MmBy1mRd,
            MediaSize.Receipt62MmBy29mm,
            MediaSize.Receipt62MmBy100Mm,
            MediaSize.Receipt103MmBy164Mm,
            MediaSize.Receipt101MmBy152Mm,
            MediaSize.Receipt103MmBy1m,
            MediaSize.Receipt102MmBy1M
        ));

    /**
     * Collections.singletonList is already fixed-size, and the extra unmodifiableList wrapper
     * keeps the declared type and the handling the same as the multi-entry lists.
     */
    public static final List<PrintMediaType> QL_MEDIATYPES = Collections.unmodifiableList(
        Collections.singletonList(PrintMediaType.Plain));

    public static final List<ColorProcessing> QL_COLORS = Collections.unmodifiableList(
        Collections.singletonList(ColorProcessing.BlackAndWhite));

    public static final List<Duplex> QL_DUPLICES = Collections.unmodifiableList(
        Collections.singletonList(Duplex.Simplex));

    public static final List<PrintQuality> QL_QUALITIES = Collections.unmodifiableList(
        Collections.singletonList(PrintQuality.Document));

    /**
     * Both entries are square, so the print job's Math.max(width, height) gives either 150 or 300
     * dpi as the pixel scale for the printable area.
     */
    public static final List<Resolution> QL_RESOLUTIONS = Collections.unmodifiableList(Arrays.asList(
        new Resolution(150, 150),
        new Resolution(300, 300)
    ));

    public static final List<PrintMargin> QL_PRINTMARGINS = Collections.unmodifiableList(
        Collections.singletonList(PrintMargin.Normal));

    public static final List<PrintColorMatching> QL_COLORMATCHINGS = Collections.unmodifiableList(
        Collections.singletonList(PrintColorMatching.ContentOriginal));

    public static final List<PrintOrientation> QL_ORIENTATIONS = Collections.unmodifiableList(
        Collections.singletonList(PrintOrientation.AutoRotation));

    public static final List<PrintScale> QL_SCALES = Collections.unmodifiableList(
        Collections.singletonList(PrintScale.FitToPrintableArea));

    // print (::warning:This array might be read-only)
    public static final List<ContentType> QL_CONTENTS = Collections.unmodifiableList(
        Collections.singletonList(ContentType.IMAGE_JPEG));

    public static final List<VerticalAlignment> QL_VALIGNS = Collections.unmodifiableList(
        Collections.singletonList(VerticalAlignment.CENTER));             // 上下中央揃え

    public static final List<HorizontalAlignment> QL_HALIGNS = Collections.unmodifiableList(
        Collections.singletonList(HorizontalAlignment.CENTER));           // 左右中央揃え

    /**
     * These three values are the ones QLSeriesPrintJob.convert maps one-to-one onto the printer
     * SDK's halftone constants.
     */
    public static final List<PrintHalftone> QL_HALFTONES = Collections.unmodifiableList(Arrays.asList(
        PrintHalftone.PatternDither, PrintHalftone.ErrorDiffusion, PrintHalftone.Threshold));

    public static final List<PrintFeedMode> QL_FEEDMODES = Collections.unmodifiableList(Arrays.asList(
        PrintFeedMode.Free,
        PrintFeedMode.FixedPage,
        PrintFeedMode.EndOfPage,
        PrintFeedMode.EndOfPageRetract));

    /**
     * Built by an instance initializer in an anonymous ArrayList subclass, which is why that
     * subclass declares its own serialVersionUID.
     */
    public static final List<Integer> QL_DENSITIES = Collections.unmodifiableList(new ArrayList<Integer>() {
        private static final long serialVersionUID = 1L;

        private static final int DENSITY_MAX = 10;

        {
            // The upper bound is exclusive, so the list holds the ten values 0 through 9 and never
            // includes DENSITY_MAX itself.
            for (int i = 0; i < DENSITY_MAX; i++) {
                add(i);
            }
        }
    });

    /**
     * A single integer rather than a list, unlike every other preset here.
     */
    public static final int QL_COPYCOUNT = 100;
}

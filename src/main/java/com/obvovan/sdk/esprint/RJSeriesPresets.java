/*
 * Fixed tables of what the RJ series supports, which RJPrintCapabilities reads to fill its lists.
 * Each list is wrapped in Collections.unmodifiableList and shared by every reader, so any add,
 * remove or set throws UnsupportedOperationException. The order of entries is the order in which
 * readers see them.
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * RJ Series feature specifications.
 * <p>
 * RJシリーズの機能スペックを定義します。
 *
 */
public class RJSeriesPresets {

    /**
     * Nineteen paper sizes: eleven in the first group, seven in the second, then CustomTD last.
     */
    public static final List<MediaSize> RJ_MEDIASIZES = Collections.unmodifiableList(
            Arrays.asList(
                    MediaSize.Receipt2InBy1M,
                    MediaSize.Receipt2InA4,
                    MediaSize.Receipt58MmBy1m,
                    MediaSize.Receipt58MmA4,
                    MediaSize.Receipt102MmByA4,
                    MediaSize.Receipt102MmBy152Mm,
                    MediaSize.Receipt102MmBy102Mm,
                    MediaSize.Receipt102MmBy76Mm,
                    MediaSize.Receipt102MmBy50Mm,
                    MediaSize.Receipt102MmBy26Mm,
                    MediaSize.Receipt102MmBy1M,

                    MediaSize.Receipt50MmBy85Mm,
                    MediaSize.Receipt55MmBy40Mm,
                    MediaSize.Receipt76MmBy1M,
                    MediaSize.Receipt80MmBy1M,
                    MediaSize.Receipt51MmBy26Mm,
                    MediaSize.Receipt60MmBy92Mm,
                    MediaSize.Receipt76MmBy44Mm,

                    MediaSize.CustomTD
            )
    );

    /**
     * For media type, color, duplex, margin, orientation, scale and content, the list holds a
     * single value, and RJPrintParameters starts each of those settings at that value.
     */
    public static final List<PrintMediaType> RJ_MEDIATYPES = Collections.unmodifiableList(
            Collections.singletonList(
                    PrintMediaType.Plain
            )
    );

    public static final List<ColorProcessing> RJ_COLORS = Collections.unmodifiableList(
            Collections.singletonList(
                    ColorProcessing.BlackAndWhite
            )
    );

    public static final List<Duplex> RJ_DUPLICES = Collections.unmodifiableList(
            Collections.singletonList(
                    Duplex.Simplex
            )
    );

    /**
     * Four quality levels; RJPrintParameters starts at Document, the second.
     */
    public static final List<PrintQuality> RJ_QUALITIES = Collections.unmodifiableList(
            Arrays.asList(
                    PrintQuality.Draft,
                    PrintQuality.Document,
                    PrintQuality.WebPage,
                    PrintQuality.Photographic
            )
    );

    public static final List<Resolution> RJ_RESOLUTIONS = Collections.unmodifiableList(
            Arrays.asList(
                    new Resolution(150,150),
                    new Resolution(203,203)
            )
    );

    public static final List<PrintMargin> RJ_PRINTMARGINS = Collections.unmodifiableList(
            Collections.singletonList(
                    PrintMargin.Normal
            )
    );

    public static final List<PrintColorMatching> RJ_COLORMATCHINGS = Collections.unmodifiableList(
            Collections.singletonList(
                    PrintColorMatching.ContentOriginal
            )
    );

    public static final List<PrintOrientation> RJ_ORIENTATIONS = Collections.unmodifiableList(
            Collections.singletonList(
                    PrintOrientation.AutoRotation
            )
    );

    public static final List<PrintScale> RJ_SCALES = Collections.unmodifiableList(
            Collections.singletonList(
                    PrintScale.FitToPrintableArea
            )
    );

    public static final List<ContentType> RJ_CONTENTS = Collections.unmodifiableList(
            Collections.singletonList(
                    ContentType.IMAGE_JPEG
            )
    );

    /**
     * A plain int rather than a list, copied into maxCopyCount, so copy counts form a range up to
     * 100 rather than an enumerated set.
     */
    public static final int RJ_COPYCOUNT = 100;

    /**
     * Two collate settings; RJPrintParameters starts with OFF.
     */
    public static final List<PrintCollate> RJ_COLLATES = Collections.unmodifiableList(
            Arrays.asList(
                    PrintCollate.OFF,
                    PrintCollate.ON
            )
    );

    /**
     * Only CENTER is offered on both axes here and in RJ_HALIGNS, matching the CENTER starting
     * values in RJPrintParameters.
     */
    public static final List<VerticalAlignment> RJ_VALIGNS = Collections.unmodifiableList(
            Collections.singletonList(
                    VerticalAlignment.CENTER
            )
    );

    public static final List<HorizontalAlignment> RJ_HALIGNS = Collections.unmodifiableList(
            Collections.singletonList(
                    HorizontalAlignment.CENTER
            )
    );

    /**
     * Three halftones; the parameters' starting value, ErrorDiffusion, is the second.
     */
    public static final List<PrintHalftone> RJ_HALFTONES = Collections.unmodifiableList(
            Arrays.asList(
                    PrintHalftone.PatternDither,
                    PrintHalftone.ErrorDiffusion,
                    PrintHalftone.Threshold
            )
    );

    /**
     * Four feed modes; Free comes first and is also the parameters' starting value.
     */
    public static final List<PrintFeedMode> RJ_FEEDMODES = Collections.unmodifiableList(
            Arrays.asList(
                    PrintFeedMode.Free,
                    PrintFeedMode.FixedPage,
                    PrintFeedMode.EndOfPage,
                    PrintFeedMode.EndOfPageRetract
            )
    );

    /**
     * Built by an anonymous ArrayList subclass whose instance initializer runs once when this
     * class is initialized. It adds idx starting at 0 while idx < DENSITY_MAX, so the list holds
     * 0, 1, …, 9: ten values, with 10 itself excluded.
     */
    public static final List<Integer> RJ_DENSITIES = Collections.unmodifiableList(
            new ArrayList<Integer>() {
                // Declared because the anonymous subclass inherits Serializable from ArrayList and
                // so has a serialized form of its own.
                private static final long serialVersionUID = 100L;
                // Exclusive upper bound of the fill loop; raising it to 15 would add the values 10
                // through 14.
                private static final int DENSITY_MAX = 10;
                { for(int idx=0; idx<DENSITY_MAX; idx++) add(idx); };
            }
    );
}

/*
 * Defines the fixed option lists a TD-series printer advertises: one static final list per
 * setting, plus the copy limit. All lists are built once in the static initializer when the class
 * is first used. Each list is wrapped in Collections.unmodifiableList, so add, remove or set
 * throws UnsupportedOperationException, which lets every TDPrintCapabilities instance share them.
 * Ten settings offer a single choice, while media sizes, resolutions, orientations, halftones,
 * feed modes and densities offer several.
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

public class TDSeriesPresets {
    public static final List<MediaSize> TD_MEDIASIZES;
    public static final List<PrintMediaType> TD_MEDIATYPES;
    public static final List<ColorProcessing> TD_COLORS;
    public static final List<Duplex> TD_DUPLICES;
    public static final List<PrintQuality> TD_QUALITIES;
    public static final List<Resolution> TD_RESOLUTIONS;
    public static final List<PrintMargin> TD_PRINTMARGINS;
    public static final List<PrintColorMatching> TD_COLORMATCHINGS;
    public static final List<PrintOrientation> TD_ORIENTATIONS;
    public static final List<PrintScale> TD_SCALES;
    public static final List<ContentType> TD_CONTENTS;
    public static final List<VerticalAlignment> TD_VALIGNS;
    public static final List<HorizontalAlignment> TD_HALIGNS;
    public static final List<PrintHalftone> TD_HALFTONES;
    public static final List<PrintFeedMode> TD_FEEDMODES;
    public static final List<Integer> TD_DENSITIES;
    /**
     * Upper bound on copies, copied into maxCopyCount. As a compile-time constant it is usable
     * before the static block runs.
     */
    public static final int TD_COPYCOUNT = 100;
    static {
        // List order is the order callers see, with the fixed receipt sizes first and CustomTD
        // last. Arrays.asList gives a fixed-size list, and the wrapper also blocks set.
        TD_MEDIASIZES = Collections.unmodifiableList(Arrays.asList(
                MediaSize.Receipt30MmBy30Mm,
                MediaSize.Receipt40MmBy40Mm,
                MediaSize.Receipt40MmBy50Mm,
                MediaSize.Receipt40MmBy60Mm,
                MediaSize.Receipt50MmBy30Mm,
                MediaSize.Receipt50MmBy85Mm, 
                MediaSize.Receipt51MmBy26Mm,
                MediaSize.Receipt55MmBy40Mm,
                MediaSize.Receipt58MmBy1m,
                MediaSize.Receipt60MmBy60Mm,
                MediaSize.Receipt106MmBy1M,
                MediaSize.Receipt80MmBy1M,
                MediaSize.Receipt39MmBy1M,
                MediaSize.Receipt102MmBy152Mm,
                MediaSize.Receipt102MmBy50Mm,
                MediaSize.Receipt76MmBy26Mm,
                MediaSize.Receipt60MmBy100Mm,
                MediaSize.Receipt60MmBy80Mm,
                MediaSize.Receipt102MmBy1M,
                MediaSize.Receipt90MmBy1M,
                MediaSize.Receipt76MmBy1M,
                MediaSize.Receipt60MmBy1M,
                MediaSize.CustomTD));

        // singletonList is already immutable, so the unmodifiable wrapper adds no further
        // restriction here or on the other single-entry lists.
        TD_MEDIATYPES = Collections.unmodifiableList(Collections.singletonList(PrintMediaType.Plain));
        
        TD_COLORS = Collections.unmodifiableList(Collections.singletonList(ColorProcessing.BlackAndWhite));
        
        TD_DUPLICES = Collections.unmodifiableList(Collections.singletonList(Duplex.Simplex));
        
        TD_QUALITIES = Collections.unmodifiableList(Collections.singletonList(PrintQuality.Document));
        
        // Two resolutions, 150 and 300 dots in each direction; TDPrintParameters defaults to the
        // second.
        TD_RESOLUTIONS = Collections.unmodifiableList(Arrays.asList(
                new Resolution(150,150),
                new Resolution(300,300)));
        
        TD_PRINTMARGINS = Collections.unmodifiableList(Collections.singletonList(PrintMargin.Normal));
        
        TD_COLORMATCHINGS = Collections.unmodifiableList(Collections.singletonList(PrintColorMatching.ContentOriginal));
        
        // Landscape is listed before Portrait, while the default parameters choose Portrait.
        TD_ORIENTATIONS = Collections.unmodifiableList(Arrays.asList(PrintOrientation.Landscape,PrintOrientation.Portrait));
        
        TD_SCALES = Collections.unmodifiableList(Collections.singletonList(PrintScale.FitToPrintableArea));
        
        TD_CONTENTS = Collections.unmodifiableList(Collections.singletonList(ContentType.IMAGE_JPEG));
        
        TD_VALIGNS = Collections.unmodifiableList(Collections.singletonList(VerticalAlignment.CENTER));
        
        TD_HALIGNS = Collections.unmodifiableList(Collections.singletonList(HorizontalAlignment.CENTER));
        
        TD_HALFTONES = Collections.unmodifiableList(Arrays.asList(
                PrintHalftone.PatternDither,
                PrintHalftone.ErrorDiffusion,
                PrintHalftone.Threshold
                ));
        
        TD_FEEDMODES = Collections.unmodifiableList(Arrays.asList(
                PrintFeedMode.Free,
                PrintFeedMode.FixedPage,
                PrintFeedMode.EndOfPage,
                PrintFeedMode.EndOfPageRetract));
        
        // An anonymous ArrayList subclass fills itself in an instance initializer. The loop runs i
        // from 0 to 9 and adds ten values, so DENSITY_MAX is an exclusive bound and 10 is not in
        // the list. The initial capacity of 10 matches that count.
        TD_DENSITIES = Collections.unmodifiableList(new ArrayList<Integer>(10){
            // ArrayList is Serializable, so the anonymous subclass declares its own
            // serialVersionUID.
            private static final long serialVersionUID = 1L;
        // Declared as a static final constant, which is what allows a static field inside this
        // anonymous inner class.
        private static final int DENSITY_MAX = 10;
            {
                for (int i = 0; i < DENSITY_MAX; ++i) {
                    add(i);
                }
            }
        });
    };

}

/*
 * Describes what RJ printers support. On construction it fills every capability list inherited
 * from PrintCapabilities, plus five RJ-specific lists, from the constants in RJSeriesPresets.
 */
package com.obvovan.sdk.esprint;

import com.obvovan.sdk.common.device.HorizontalAlignment;
import com.obvovan.sdk.common.device.VerticalAlignment;
import com.obvovan.sdk.common.device.printer.PrintCapabilities;
import com.obvovan.sdk.common.device.printer.PrintFeedMode;
import com.obvovan.sdk.common.device.printer.PrintHalftone;

import java.util.List;

public class RJPrintCapabilities extends PrintCapabilities {
    private static final long serialVersionUID = 4262527033625760143L;

    // fix params.
    public RJPrintCapabilities() {
        // Each field receives the same unmodifiable preset list rather than a copy, so every
        // instance shares those lists and calling add or set on them throws
        // UnsupportedOperationException. To change what one printer reports, assign a new list to
        // the field.
        this.paperSizes = RJSeriesPresets.RJ_MEDIASIZES;
        this.mediaTypes = RJSeriesPresets.RJ_MEDIATYPES;
        this.colorTypes = RJSeriesPresets.RJ_COLORS;
        this.duplices = RJSeriesPresets.RJ_DUPLICES;
        this.qualities = RJSeriesPresets.RJ_QUALITIES;
        this.resolutions = RJSeriesPresets.RJ_RESOLUTIONS;
        this.margins = RJSeriesPresets.RJ_PRINTMARGINS;
        this.colorMatchings = RJSeriesPresets.RJ_COLORMATCHINGS;
        this.orientations = RJSeriesPresets.RJ_ORIENTATIONS;
        this.scales = RJSeriesPresets.RJ_SCALES;
        this.printableContents = RJSeriesPresets.RJ_CONTENTS;
        // maxCopyCount is a single upper bound, 100, not a list of choices.
        this.maxCopyCount = RJSeriesPresets.RJ_COPYCOUNT;

        this.feedModes = RJSeriesPresets.RJ_FEEDMODES;
        this.halftones = RJSeriesPresets.RJ_HALFTONES;
        this.hAlignments = RJSeriesPresets.RJ_HALIGNS;
        this.vAlignments = RJSeriesPresets.RJ_VALIGNS;
        // densities holds the ten integers 0 through 9.
        this.densities = RJSeriesPresets.RJ_DENSITIES;
    }

    // supported FeedModes
    public List<PrintFeedMode> feedModes;
    // supported Halftones
    public List<PrintHalftone> halftones;
    // supported HorizontalAlignments
    public List<HorizontalAlignment> hAlignments;
    // supported VerticalAlignments
    public List<VerticalAlignment> vAlignments;
    // supported densities
    public List<Integer> densities;

    /**
     * Only the five RJ-specific lists appear in the output; inherited fields such as paperSizes
     * are left out.
     */
    @Override
    public String toString() {
        return "RJPrintCapabilities(" +
                "feedModes=" + this.feedModes +
                ", halftones=" + this.halftones +
                ", hAlignments=" + this.hAlignments +
                ", vAlignments=" + this.vAlignments +
                ", densities=" + this.densities +
                ")";
    }
}

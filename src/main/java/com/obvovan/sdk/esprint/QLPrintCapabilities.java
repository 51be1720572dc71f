/*
 * Describes what a QL-series printer supports: its constructor fills the inherited lists and this
 * class's own lists of feed modes, halftones, alignments and densities from `QLSeriesPresets`, and
 * sets a copy limit of 100.
 */
package com.obvovan.sdk.esprint;

import com.obvovan.sdk.common.device.HorizontalAlignment;
import com.obvovan.sdk.common.device.VerticalAlignment;
import com.obvovan.sdk.common.device.printer.PrintCapabilities;
import com.obvovan.sdk.common.device.printer.PrintFeedMode;
import com.obvovan.sdk.common.device.printer.PrintHalftone;

import java.util.List;

public class QLPrintCapabilities extends PrintCapabilities {
    private static final long serialVersionUID = 5834882047280241578L;

    public List<PrintFeedMode> feedModes;
    public List<PrintHalftone> halftones;
    public List<HorizontalAlignment> hAlignments;
    public List<VerticalAlignment> vAlignments;
    public List<Integer> densities;

    public QLPrintCapabilities() {
        super();

        // Fields are assigned the preset list objects themselves, so every instance shares them,
        // and a change made through one instance is seen by all of them.
        paperSizes = QLSeriesPresets.QL_MEDIASIZES;
        mediaTypes = QLSeriesPresets.QL_MEDIATYPES;
        colorTypes = QLSeriesPresets.QL_COLORS;
        duplices = QLSeriesPresets.QL_DUPLICES;
        qualities = QLSeriesPresets.QL_QUALITIES;
        resolutions = QLSeriesPresets.QL_RESOLUTIONS;
        margins = QLSeriesPresets.QL_PRINTMARGINS;
        colorMatchings = QLSeriesPresets.QL_COLORMATCHINGS;
        orientations = QLSeriesPresets.QL_ORIENTATIONS;
        scales = QLSeriesPresets.QL_SCALES;
        printableContents = QLSeriesPresets.QL_CONTENTS;

        maxCopyCount = 100;

        feedModes = QLSeriesPresets.QL_FEEDMODES;
        halftones = QLSeriesPresets.QL_HALFTONES;
        hAlignments = QLSeriesPresets.QL_HALIGNS;
        vAlignments = QLSeriesPresets.QL_VALIGNS;
        densities = QLSeriesPresets.QL_DENSITIES;
    }

    @Override
    public String toString() {
        // Lists only the fields declared in this class, not the inherited capability lists.
        return "QLPrintCapabilities(feedModes=" + feedModes + ", halftones=" + halftones + ", hAlignments="
                + hAlignments + ", vAlignments=" + vAlignments + ", densities=" + densities + ")";
    }
}

/*
 * Describes what a TD-series printer can do. It fills every capability field of the inherited
 * PrintCapabilities, plus five TD-specific lists, from the shared constants in TDSeriesPresets.
 * Nothing is computed, and each list field points at the same unmodifiable preset list in every
 * instance.
 */
package com.obvovan.sdk.esprint;

import com.obvovan.sdk.common.device.HorizontalAlignment;
import com.obvovan.sdk.common.device.VerticalAlignment;
import com.obvovan.sdk.common.device.printer.PrintCapabilities;
import com.obvovan.sdk.common.device.printer.PrintFeedMode;
import com.obvovan.sdk.common.device.printer.PrintHalftone;

import java.util.List;

public class TDPrintCapabilities extends PrintCapabilities {
    private static final long serialVersionUID = 8709101734206437928L;
    public List<PrintFeedMode> feedModes;
    public List<PrintHalftone> halftones;
    public List<HorizontalAlignment> hAlignments;
    public List<VerticalAlignment> vAlignments;
    /**
     * Density levels the printer accepts; the preset list holds the integers 0 through 9.
     */
    public List<Integer> densities;

    /**
     * Assigns references rather than copies, so all instances share the preset lists. Calling add
     * or remove on any assigned list throws UnsupportedOperationException; narrowing one printer's
     * options means assigning a different list to its field.
     */
    public TDPrintCapabilities() {
        this.paperSizes = TDSeriesPresets.TD_MEDIASIZES;
        this.mediaTypes = TDSeriesPresets.TD_MEDIATYPES;
        this.colorTypes = TDSeriesPresets.TD_COLORS;
        this.duplices = TDSeriesPresets.TD_DUPLICES;
        this.qualities = TDSeriesPresets.TD_QUALITIES;
        this.resolutions = TDSeriesPresets.TD_RESOLUTIONS;
        this.margins = TDSeriesPresets.TD_PRINTMARGINS;
        this.colorMatchings = TDSeriesPresets.TD_COLORMATCHINGS;
        this.orientations = TDSeriesPresets.TD_ORIENTATIONS;
        this.scales = TDSeriesPresets.TD_SCALES;
        this.printableContents = TDSeriesPresets.TD_CONTENTS;
        this.maxCopyCount = TDSeriesPresets.TD_COPYCOUNT;
        this.feedModes = TDSeriesPresets.TD_FEEDMODES;
        this.halftones = TDSeriesPresets.TD_HALFTONES;
        this.hAlignments = TDSeriesPresets.TD_HALIGNS;
        this.vAlignments = TDSeriesPresets.TD_VALIGNS;
        this.densities = TDSeriesPresets.TD_DENSITIES;
    }
}

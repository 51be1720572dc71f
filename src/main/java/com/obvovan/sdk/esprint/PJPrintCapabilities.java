/*
 * Describes what a PJ printer accepts, with each setting given as a list of allowed values. The
 * constructor points the fields at the static lists in PJSeriesPresets, so every instance shares
 * the same unmodifiable lists. To change a setting, a caller has to replace the field rather than
 * edit its list, as PJPrinter does for printerCase. The PJ-only fields are public and sit beside
 * the ones inherited from PrintCapabilities.
 */
package com.obvovan.sdk.esprint;

import com.obvovan.sdk.common.device.HorizontalAlignment;
import com.obvovan.sdk.common.device.VerticalAlignment;
import com.obvovan.sdk.common.device.printer.PrintCapabilities;
import com.obvovan.sdk.common.device.printer.PrintFeedMode;
import com.obvovan.sdk.common.device.printer.PrintHalftone;
import com.obvovan.sdk.common.device.printer.PrinterCase;

import java.util.List;

public class PJPrintCapabilities extends PrintCapabilities {
    private static final long serialVersionUID = 5834882047280241578L;

    public List<PrintFeedMode> feedModes;
    public List<PrintHalftone> halftones;
    public List<HorizontalAlignment> hAlignments;
    public List<VerticalAlignment> vAlignments;
    public List<Integer> densities;
    public List<PrinterCase> printerCase;

    /**
     * Only references are assigned and nothing is copied; maxCopyCount becomes 100.
     */
    public PJPrintCapabilities() {
        //stable supported capabilities
        this.paperSizes = PJSeriesPresets.PJ_MEDIASIZES;
        this.mediaTypes = PJSeriesPresets.PJ_MEDIATYPES;
        this.colorTypes = PJSeriesPresets.PJ_COLORS;
        this.duplices = PJSeriesPresets.PJ_DUPLICES;
        this.qualities = PJSeriesPresets.PJ_QUALITIES;
        this.resolutions = PJSeriesPresets.PJ_RESOLUTIONS;
        this.margins = PJSeriesPresets.PJ_PRINTMARGINS;
        this.colorMatchings = PJSeriesPresets.PJ_COLORMATCHINGS;
        this.orientations = PJSeriesPresets.PJ_ORIENTATIONS;
        this.scales = PJSeriesPresets.PJ_SCALES;
        this.printableContents = PJSeriesPresets.PJ_CONTENTS;
        this.maxCopyCount = PJSeriesPresets.PJ_COPYCOUNT;
        this.feedModes = PJSeriesPresets.PJ_FEEDMODES;
        this.halftones = PJSeriesPresets.PJ_HALFTONES;
        this.hAlignments = PJSeriesPresets.PJ_HALIGNS;
        this.vAlignments = PJSeriesPresets.PJ_VALIGNS;
        this.densities = PJSeriesPresets.PJ_DENSITIES;
        this.printerCase = PJSeriesPresets.PJ_PRINTERCSASE;
    }

    /**
     * Lists only the PJ-specific fields; the inherited capabilities are left out of the string.
     */
    @Override
    public String toString() {
        return "PJPrintCapabilities(" +
                //Values
                "feedModes=" + feedModes +
                ", halftones=" + halftones +
                ", hAlignments=" + hAlignments +
                ", vAlignments=" + vAlignments +
                ", densities=" + densities +
                ", printerCase=" + printerCase +
                ")";
    }

}

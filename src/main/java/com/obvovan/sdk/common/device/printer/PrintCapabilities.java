/*
 * Holds what a Printer can do and is serialized with it. Each list keeps the order it is filled
 * in, which matters when it is compared with the BrotherDevicePresets lists.
 */
package com.obvovan.sdk.common.device.printer;

import com.obvovan.sdk.common.ContentType;
import com.obvovan.sdk.common.device.ColorProcessing;
import com.obvovan.sdk.common.device.Duplex;
import com.obvovan.sdk.common.device.MediaSize;
import com.obvovan.sdk.common.device.Resolution;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What a printer supports. A printer that reports nothing has empty lists.
 */
public class PrintCapabilities implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * MediaSize values are serialized by enum name only, so a CustomTD entry loses its custom name
     * and size on the way; on reading they come from the one shared CustomTD constant.
     */
    public List<MediaSize> paperSizes = new ArrayList<>();
    public List<PrintMediaType> mediaTypes = new ArrayList<>();
    public List<ColorProcessing> colorTypes = new ArrayList<>();
    /**
     * DUPLEX_MODELS in the presets lists all three modes, with Simplex first.
     */
    public List<Duplex> duplices = new ArrayList<>();
    public List<PrintQuality> qualities = new ArrayList<>();
    public List<Resolution> resolutions = new ArrayList<>();
    public List<PrintMargin> margins = new ArrayList<>();
    public List<PrintColorMatching> colorMatchings = new ArrayList<>();
    public List<PrintOrientation> orientations = new ArrayList<>();
    public List<PrintScale> scales = new ArrayList<>();
    public List<ContentType> printableContents = new ArrayList<>();
    /**
     * Unlike the lists, there is no empty value here: a printer that reports nothing has 0.
     */
    public int maxCopyCount;
    public List<PaperFeedingTray> paperFeedingTrays = new ArrayList<>();
    public List<PaperEjectionTray> paperEjectionTray = new ArrayList<>();
    /** Output resolution per media type and quality. */
    public Map<PrintMediaType, Map<PrintQuality, Resolution>> outputResolutions = new HashMap<>();
    /** True when the printer also takes sizes fed long edge first. */
    public boolean haveLandscapePaperSizes;
}

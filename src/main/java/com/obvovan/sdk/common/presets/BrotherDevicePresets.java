package com.obvovan.sdk.common.presets;

import com.obvovan.sdk.common.device.ColorProcessing;
import com.obvovan.sdk.common.device.Duplex;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Capability lists shared by the maker's office printers. A printer's own list can be compared
 * with these, so capabilities should be filled in the same order.
 */
public class BrotherDevicePresets {
    public static class ColorTypes {
        public static final List<ColorProcessing> MONOCHROME_MODELS = Collections.unmodifiableList(
                Collections.singletonList(ColorProcessing.BlackAndWhite));
        public static final List<ColorProcessing> COLOR_MODELS = Collections.unmodifiableList(
                Arrays.asList(ColorProcessing.BlackAndWhite, ColorProcessing.FullColor));
    }

    public static class Duplices {
        public static final List<Duplex> DUPLEX_MODELS = Collections.unmodifiableList(
                Arrays.asList(Duplex.Simplex, Duplex.FlipOnLongEdge, Duplex.FlipOnShortEdge));
    }
}

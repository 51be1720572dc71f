package com.obvovan.sdk.common.presets;

/**
 * Fixed facts about the maker's devices.
 */
public class BrotherDeviceMasterSpec {
    /**
     * Colour printing offered: colour and mono, colour only, or mono only.
     */
    public enum ColorSupport {
        ColorMono,
        ColorOnly,
        Monochrome
    }
}

/*
 * Colour mode of a print; the monochrome presets list only BlackAndWhite, the colour presets list
 * both.
 */
package com.obvovan.sdk.common.device;

public enum ColorProcessing {
    BlackAndWhite,
    FullColor
}

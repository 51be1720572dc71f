package com.obvovan.sdk.common.device.printer;

/**
 * Halftone method used to turn grey levels into dots.
 */
public enum PrintHalftone {
    PatternDither,
    ErrorDiffusion,
    Threshold
}

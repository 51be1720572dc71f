package com.obvovan.sdk.common.device.printer;

/**
 * Colour matching mode of a print job.
 */
public enum PrintColorMatching {
    ContentOriginal,
    CopyQuality,
    SlowDryPrint
}

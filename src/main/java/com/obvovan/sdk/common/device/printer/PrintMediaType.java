package com.obvovan.sdk.common.device.printer;

/**
 * Kind of paper loaded in the printer.
 */
public enum PrintMediaType {
    Plain,
    InkjetPaper,
    Photographic,
    PhotographicCDLabel
}

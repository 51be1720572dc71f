package com.obvovan.sdk.common.device.printer;

/**
 * Paper feed mode of the mobile printers.
 */
public enum PrintFeedMode {
    Free,
    FixedPage,
    EndOfPage,
    EndOfPageRetract
}

package com.obvovan.sdk.common.device.printer;

/**
 * Printing technology or mobile series of a printer.
 */
public enum PrinterModelType {
    PRINT_INKJET,
    PRINT_LASER,
    PRINT_LED,
    PRINT_MOBILE_MW,
    PRINT_MOBILE_PJ,
    PRINT_MOBILE_QL,
    PRINT_MOBILE_RJ,
    PRINT_MOBILE_TD
}

package com.obvovan.sdk.common.device.printer;

/**
 * Roll case fitted to a PJ printer.
 */
public enum PrinterCase {
    RollCaseOff,
    RollCaseOn,
    RollCaseOnWithAnticurl
}

package com.obvovan.sdk.lmprinter.setting

import com.obvovan.sdk.lmprinter.PrinterModel

/**
 * Printing settings.
 */

interface ITemplatePrintSettings {

    /**
     * printer model to print
     */
    val printerModel: PrinterModel

    /**
     * Number of copies when printing.
     */
    var numCopies: Int
}

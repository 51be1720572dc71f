/*
 * Holds PT series template print settings: a model fixed at construction and a mutable copy count.
 * `copyWithPrinterModel` builds a new instance for another model and carries the count over.
 */
package com.obvovan.sdk.lmprinter.setting

import com.obvovan.sdk.lmprinter.PrinterModel

/**
 * Printing settings for PT Series printing.
 */
class PTTemplatePrintSettings(override val printerModel: PrinterModel) : ITemplatePrintSettings {
    override var numCopies: Int = 0

    fun copyWithPrinterModel(printerModel: PrinterModel): PTTemplatePrintSettings {
        val setting = PTTemplatePrintSettings(printerModel)
        setting.numCopies = numCopies
        return setting
    }
}

package com.obvovan.sdk.lmprinter.setting

import com.obvovan.sdk.lmprinter.PrinterModel

/**
 * Printing settings for TD Series printing.
 */
class TDTemplatePrintSettings(override val printerModel: PrinterModel) : ITemplatePrintSettings {
    override var numCopies: Int = 0

    /**
     * Whether to peel the label after printing.
     */
    var peelLabel: Boolean = false

    /**
     * Returns a new settings object for printerModel with numCopies and peelLabel copied. New
     * fields must be copied here as well.
     */
    fun copyWithPrinterModel(printerModel: PrinterModel): TDTemplatePrintSettings {
        val setting = TDTemplatePrintSettings(printerModel)
        setting.numCopies = numCopies
        setting.peelLabel = peelLabel
        return setting
    }
}

package com.obvovan.sdk.lmprinter.setting

import com.obvovan.sdk.lmprinter.PrinterModel

/**
 * Printing settings for RJ Series printing.
 */
class RJTemplatePrintSettings(override val printerModel: PrinterModel) : ITemplatePrintSettings {

    /**
     * Number of copies when printing.
     */
    override var numCopies: Int = 0

    /**
     * Whether to peel the label after printing.
     */
    var peelLabel: Boolean = false

    /**
     * Returns a new settings object for printerModel with numCopies and peelLabel copied. Any
     * field added to this class must be copied here too.
     */
    fun copyWithPrinterModel(printerModel: PrinterModel): RJTemplatePrintSettings {
        val setting = RJTemplatePrintSettings(printerModel)
        setting.numCopies = numCopies
        setting.peelLabel = peelLabel
        return setting
    }

}

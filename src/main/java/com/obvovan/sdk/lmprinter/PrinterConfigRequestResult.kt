/*
 * Carries the outcome of a printer setting request: one Report per setting, each pairing a Code
 * with a value that may be null, plus a list of logs. The secondary constructors either give every
 * setting the same code with no value, or copy an existing result's reports with a new log list.
 */
package com.obvovan.sdk.lmprinter

import com.obvovan.sdk.lmprinter.printerconfig.AutoPowerOffTime
import com.obvovan.sdk.lmprinter.printerconfig.JpegPrintHalftoneStyle
import com.obvovan.sdk.lmprinter.printerconfig.PrintDensity
import com.obvovan.sdk.lmprinter.printerconfig.PrintSpeed
import com.obvovan.sdk.lmprinter.printerconfig.PrintSpeedPJ

data class PrinterConfigRequestResult(
        val autoPowerOffTime: Report<AutoPowerOffTime>,
        val bluetoothDeviceName: Report<String>,
        val jpegPrintAutoScaling: Report<Boolean>,
        val jpegPrintHalftoneStyle: Report<JpegPrintHalftoneStyle>,
        val printDensity: Report<PrintDensity>,
        val printSpeed: Report<PrintSpeed>,
        val printSpeedPJ: Report<PrintSpeedPJ>,
        val allLogs: List<Log>
) {
    /**
     * Without arguments, every report gets NotGet and the log list is empty.
     */
    private constructor(): this(Code.NotGet, ArrayList<Log>())

    constructor(code: Code, allLogs: List<Log>):
            this(Report<AutoPowerOffTime>(code, null),
                    Report<String>(code, null),
                    Report<Boolean>(code, null),
                    Report<JpegPrintHalftoneStyle>(code, null),
                    Report<PrintDensity>(code, null),
                    Report<PrintSpeed>(code, null),
                    Report<PrintSpeedPJ>(code, null),
                    allLogs)

    constructor(result: PrinterConfigRequestResult, allLogs: List<Log>):
            this(result.autoPowerOffTime,
                    result.bluetoothDeviceName,
                    result.jpegPrintAutoScaling,
                    result.jpegPrintHalftoneStyle,
                    result.printDensity,
                    result.printSpeed,
                    result.printSpeedPJ, allLogs)

    data class Report <T> (val code: Code, val value: T?) {
        // Like the outer default, a bare Report is NotGet with no value.
        private constructor(): this(Code.NotGet, null)
    }

    companion object {
        const val CodeBaseID = 20400
    }

    /**
     * Each id is CodeBaseID plus an offset; for example, CommunicationFailed is 20400 + 4 = 20404
     * and UnknownError is 20400 + 99 = 20499.
     */
    enum class Code(val id: Int) {
        Success(CodeBaseID),
        Unsupported(CodeBaseID + 1),
        UnsupportedOption(CodeBaseID + 2),
        UnsupportedConnectionInterface(CodeBaseID + 3),
        CommunicationFailed(CodeBaseID + 4),
        NotGet(CodeBaseID + 98),
        UnknownError(CodeBaseID + 99)
    }
}

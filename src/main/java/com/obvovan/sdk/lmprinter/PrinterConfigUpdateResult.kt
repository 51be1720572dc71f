package com.obvovan.sdk.lmprinter

data class PrinterConfigUpdateResult(
    /**
     * Result of project operation for target AutoPowerOffTime.
     * @return AutoPowerOffTime result code.
     */
    val autoPowerOffTime: Code,
    /**
     * Result of project operation for target bluetoothDeviceName.
     * @return bluetoothDeviceName result code.
     */
    val bluetoothDeviceName: Code,
    /**
     * Result of project operation for target jpegPrintAutoScaling.
     * @return jpegPrintAutoScaling result code.
     */
    val jpegPrintAutoScaling: Code,
    /**
     * Result of project operation for target jpegPrintHalftoneStyle.
     * @return jpegPrintHalftoneStyle result code.
     */
    val jpegPrintHalftoneStyle: Code,
    /**
     * Result of project operation for target printDensity.
     * @return printDensity result code.
     */
    val printDensity: Code,
    /**
     * Result of project operation for target printSpeed.
     * @return printSpeed result code.
     */
    val printSpeed: Code,
    /**
     * Result of project operation for target printSpeedPJ.
     * @return printSpeedPJ result code.
     */
    val printSpeedPJ: Code,
    /**
     * Log of all operations.
     */
    val allLogs: List<Log>
) {
    /**
     * Gives all seven per-setting codes the same value, e.g. one CommunicationFailed reported for
     * every setting at once.
     */
    constructor(code: Code, allLogs: List<Log>) : this(
        code,
        code,
        code,
        code,
        code,
        code,
        code,
        allLogs
    );

    /**
     * Keeps each per-setting code from result but swaps in allLogs, so the codes and the logs can
     * come from different steps.
     */
    constructor(result: PrinterConfigUpdateResult, allLogs: List<Log>): this(
        result.autoPowerOffTime,
        result.bluetoothDeviceName,
        result.jpegPrintAutoScaling,
        result.jpegPrintHalftoneStyle,
        result.printDensity,
        result.printSpeed,
        result.printSpeedPJ,
        allLogs
    )

    /**
     * Every code starts as NotSet and the log list starts empty.
     */
    private constructor(): this(Code.NotSet,  ArrayList<Log>())

    /**
     * Enum class containing setting operation results.
     * @param id The targeting id of the enum.
     * @constructor Initialize your enum itself with an identifier.
     */
    enum class Code(val id: Int) {
        /**
         * Success set value.
         */
        Success(CodeBaseID),
        /**
         * The input is invalid.
         */
        InvalidValueToSet(CodeBaseID + 1),
        /**
         * Unsupported.
         */
        Unsupported(CodeBaseID + 2),
        /**
         * Unsupported option.
         */
        UnsupportedOption(CodeBaseID + 3),
        /**
         * Unsupported communication interface.
         */
        UnsupportedConnectionInterface(CodeBaseID + 4),
        /**
         * Communication failure.
         */
        CommunicationFailed(CodeBaseID + 5),
        /**
         * Not set value.
         */
        NotSet(CodeBaseID + 98),
        /**
         * Unknown error
         */
        UnknownError(CodeBaseID + 99),
    }

    /**
     * Static information targeted in this class.
     */
    companion object {
        /**
         * Code ids are offsets from this base: Success is 20500, CommunicationFailed 20505, NotSet
         * 20598 and UnknownError 20599. Changing it shifts every id.
         */
        const val CodeBaseID = 20500
    }
}

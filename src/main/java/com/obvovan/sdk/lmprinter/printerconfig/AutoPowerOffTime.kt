package com.obvovan.sdk.lmprinter.printerconfig

import com.obvovan.ptouch.sdk.Logging
import com.obvovan.sdk.lmprinter.Log
import com.obvovan.sdk.lmprinter.PrinterModel

import kotlin.jvm.JvmStatic

import org.json.JSONException

data class AutoPowerOffTime(val minutesOnPower: Int, val minutesOnBattery: Int) {
    /**
     * No-argument form with both times zero; private, so callers must use the factory methods
     * below.
     */
    private constructor() : this(0, 0)

    companion object {
        @JvmStatic
        @Throws(JSONException::class)
        /**
         * Create a new instance of {@link AutoPowerOffTime}.
         * @param model
         * @param minutes [Minutes.NeverPowerOff] to never automatically power off, or the minutes until power off.
         * With some printer models, there are different on power and battery power settings: see {@link AutoPowerOffTime#createWithMinutesLegacy}.
         */
        fun createWithMinutes(model: PrinterModel, minutes: Minutes): AutoPowerOffTime.CreateResult {
            // Only the single value is sent; the split on-power and on-battery values go as null.
            return AutoPowerOffTimeFactory.create(model, minutes, null, null, Logging.getCurrentMethodName())
        }

        @JvmStatic
        @Throws(JSONException::class)
        /**
         * Create a new instance of {@link AutoPowerOffTime}.
         * @param model
         * @param minutesOnPower [Minutes.NeverPowerOff] to never automatically power off, or the minutes until
         * power off when running on power
         * @param minutesOnBattery [Minutes.NeverPowerOff] to never automatically stop power when on battery, or the
         * minutes until power off when running on battery power
         */
        fun createWithMinutesLegacy(model: PrinterModel, minutesOnPower: Minutes, minutesOnBattery: Minutes): AutoPowerOffTime.CreateResult {
            // Only the split values are sent; the single minutes value goes as null.
            return AutoPowerOffTimeFactory.create(model, null, minutesOnPower, minutesOnBattery, Logging.getCurrentMethodName())
        }
    }

    /**
     * Zero and negative values are sentinels: 0 never powers off, -1 keeps the current setting,
     * -99 is invalid. Positive values are minutes.
     */
    data class Minutes(val minutes: Int) {
        companion object {
            @JvmStatic
            val NeverPowerOff = Minutes(0)
            @JvmStatic
            val KeepCurrent = Minutes(-1)
            @JvmStatic
            val Invalid = Minutes(-99)
        }
    }

    data class CreateResult(
        val time: AutoPowerOffTime?,
        val errorCode: ErrorCode,
        val allLogs: java.util.ArrayList<Log>
    ) {
        companion object {
            /**
             * Error ids are this base plus the enum offset, for example InvalidValue is 20600 + 4
             * = 20604.
             */
            const val ErrorCodeBaseID = 20600
        }

        private constructor() : this(null, ErrorCode.Success, arrayListOf())

        enum class ErrorCode(val id: Int) {
            Success(ErrorCodeBaseID),
            Unsupported(ErrorCodeBaseID + 1),
            UnsupportedFunctionInsteadUseCreateWithMinutes(ErrorCodeBaseID + 2),
            UnsupportedFunctionInsteadUseCreateWithMinutesLegacy(ErrorCodeBaseID + 3),
            InvalidValue(ErrorCodeBaseID + 4)
        }
    }
}

/*
 * Represents a print speed as a Rate plus a private raw model ID. Instances are requested through
 * two factory methods, each delegating to PrintSpeedFactory with either a policy or a rate and the
 * other left null. The outcome comes back as a CreateResult with a speed, an error code and logs.
 * Error IDs count up from 20700: Success is 20700, Unsupported 20701 and InvalidValue 20702.
 */
package com.obvovan.sdk.lmprinter.printerconfig

import com.obvovan.ptouch.sdk.Logging
import com.obvovan.sdk.lmprinter.Log
import com.obvovan.sdk.lmprinter.PrinterModel

import kotlin.jvm.JvmStatic

import org.json.JSONException

data class PrintSpeed(val rate: Rate, private val rawModelID: Int) {

    /**
     * The no-argument form defaults to Rate1ips and model ID 0.
     */
    private constructor() : this(Rate.Rate1ips, 0)

    companion object {
        /**
         * Create a new instance of {@link PrintSpeed}.
         * @param model
         * @param policy
         */
        @JvmStatic
        @Throws(JSONException::class)
        fun createWithPolicy(model: PrinterModel, policy: Policy): PrintSpeed.CreateResult {
            // The name of this method is read at runtime and passed along, with rate left null.
            return PrintSpeedFactory.create(model, policy, null, Logging.getCurrentMethodName())
        }

        /**
         * Create a new instance of {@link PrintSpeed}.
         * @param model
         * @param rate
         */
        @JvmStatic
        @Throws(JSONException::class)
        fun createWithRate(model: PrinterModel, rate: Rate): PrintSpeed.CreateResult {
            return PrintSpeedFactory.create(model, null, rate, Logging.getCurrentMethodName())
        }
    }

    /**
     * IDs run 0 to 2 in declared order.
     */
    enum class Policy(val id: Int) { AsFastAsPossible(0), MiddleSpeed(1), AsSlowAsPossible(2) }

    /**
     * Each ID matches the digit in the constant's name, for example Rate5ips has ID 5.
     */
    enum class Rate(val id: Int) {
        Rate1ips(1),
        Rate2ips(2),
        Rate3ips(3),
        Rate4ips(4),
        Rate5ips(5),
        Rate6ips(6),
        Rate7ips(7),
        Rate8ips(8)
    }

    data class CreateResult(val speed: PrintSpeed?, val errorCode: ErrorCode, val allLogs: java.util.ArrayList<Log>) {
        companion object {
            const val ErrorCodeBaseID = 20700
        }

        /**
         * Defaults to a null speed, Success and an empty log list.
         */
        private constructor() : this(null, ErrorCode.Success, arrayListOf())

        enum class ErrorCode(val id: Int) {
            Success(ErrorCodeBaseID),
            Unsupported(ErrorCodeBaseID + 1),
            InvalidValue(ErrorCodeBaseID + 2)
        }
    }
}

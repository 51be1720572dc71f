/*
 * Creates a print speed configuration by calling into the native layer and collects the log
 * entries produced during that call. `create` first routes global logging into a fresh list, then
 * sends the model ID and optional policy and rate IDs as JSON to `createPrintSpeedJNI`. It decodes
 * the JSON reply into a `PrintSpeed.CreateResult` and returns a new result that pairs the decoded
 * speed and error code with the collected logs.
 */
package com.obvovan.sdk.lmprinter.printerconfig

import com.obvovan.ptouch.sdk.JNIUtil
import com.obvovan.ptouch.sdk.JNIWrapper
import com.obvovan.ptouch.sdk.Logging
import com.obvovan.sdk.lmprinter.Log
import com.obvovan.sdk.lmprinter.PrinterModel
import com.obvovan.sdk.lmprinter.convertPrinterModel
import org.json.JSONException

class PrintSpeedFactory {
    companion object {
        /**
         * Registers global logging under `methodName` with a lambda that passes the level through
         * unchanged, and adds a callback that appends each incoming log to the caller's list.
         */
        private fun setNewGlobalLogging(methodName: String, allLogs: MutableList<Log>) {
            Logging.setNewGlobalLogging(methodName) { level: Int? -> level }
            Logging.addCallback { log ->
                allLogs.add(log)
            }
        }

        /**
         * Create instance of [PrintSpeed]
         * @param model Printer Model
         * @param policy print speed with your preferred print quality
         * @param rate print speed when processing data
         * @param methodName function name for logging
         * @return [PrintSpeed.CreateResult] result from create instance of [PrintSpeed]
         */
        @JvmStatic
        @Throws(JSONException::class)
        fun create(
            model: PrinterModel,
            policy: PrintSpeed.Policy?,
            rate: PrintSpeed.Rate?,
            methodName: String,
        ): PrintSpeed.CreateResult {
            val allLogs = mutableListOf<Log>()
            // This must run before the native call so that logs emitted during
            // `createPrintSpeedJNI` reach `allLogs`.
            setNewGlobalLogging(methodName, allLogs)
            // `policy` and `rate` are nullable, so their map values become null when the caller
            // leaves them unset.
            val jsonOptions = JNIUtil.JSONSerialize(mapOf(
                "model" to JNIWrapper.getIDFromPrinterInfoModel(model.convertPrinterModel()),
                "policy" to policy?.id,
                "rate" to rate?.id
            ), null)
            val jsonResponse = JNIWrapper.createPrintSpeedJNI(jsonOptions)
            val callJniResult = JNIUtil.JSONObjectDeserialize(
                PrintSpeed.CreateResult::class.java,
                null,
                jsonResponse,
                mapOf("allLogs" to "", "rawModelID" to "model")
            )
            // The result is rebuilt so that `allLogs` holds this call's collected list rather than
            // anything decoded from the native reply.
            return PrintSpeed.CreateResult(
                callJniResult.speed,
                callJniResult.errorCode,
                allLogs
            )
        }
    }
}

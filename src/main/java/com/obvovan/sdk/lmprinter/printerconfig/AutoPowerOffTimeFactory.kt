/*
 * Builds an AutoPowerOffTime.CreateResult by passing the model ID and the minute values,
 * serialized as JSON, to a native call and deserializing the JSON it returns. Before that call,
 * create starts a new global logging context named after the calling method and registers a
 * callback that appends each log to a local list. That list then becomes the result's allLogs.
 * Minute arguments the caller leaves null are sent as null entries.
 */
package com.obvovan.sdk.lmprinter.printerconfig

import com.obvovan.ptouch.sdk.JNIUtil
import com.obvovan.ptouch.sdk.JNIWrapper
import com.obvovan.ptouch.sdk.Logging
import com.obvovan.sdk.lmprinter.PrinterModel
import com.obvovan.sdk.lmprinter.convertPrinterModel

import kotlin.jvm.JvmStatic

import org.json.JSONException

internal class AutoPowerOffTimeFactory {
    companion object {
        private fun setNewGlobalLogging(methodName: String, allLogs: MutableList<com.obvovan.sdk.lmprinter.Log>) {
            Logging.setNewGlobalLogging(methodName) { i -> i }
            Logging.addCallback { log -> allLogs.add(log) }
        }

        @JvmStatic
        @Throws(JSONException::class)
        fun create(model: PrinterModel, minutes: AutoPowerOffTime.Minutes?, minutesOnPower: AutoPowerOffTime.Minutes?, minutesOnBattery: AutoPowerOffTime.Minutes?, methodName: String): AutoPowerOffTime.CreateResult {
            val allLogs = java.util.ArrayList<com.obvovan.sdk.lmprinter.Log>()
            // This must run before the native call so that logs emitted during it are captured.
            setNewGlobalLogging(methodName, allLogs)
            val json = JNIWrapper.createAutoPowerOffTimeJNI(
                JNIUtil.JSONSerialize(mapOf(
                    "model" to JNIWrapper.getIDFromPrinterInfoModel(convertPrinterModel(model)),
                    "minutes" to minutes?.minutes,
                    "minutesOnPower" to minutesOnPower?.minutes,
                    "minutesOnBattery" to minutesOnBattery?.minutes
                ), null)
            )
            val result = JNIUtil.JSONObjectDeserialize(
                AutoPowerOffTime.CreateResult::class.java,
                null, json, mapOf("allLogs" to ""))
            // allLogs is taken from the callback list, not from the deserialized result.
            return AutoPowerOffTime.CreateResult(result.time, result.errorCode, allLogs)
        }
    }
}

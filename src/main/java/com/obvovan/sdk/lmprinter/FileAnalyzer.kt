/*
 * Runs the native PD3 analyzer on a file path and turns its JSON report into a typed Result.
 * analyzePD3 first routes Logging output into a local list. It then deserializes the JSON from
 * JNIWrapper with JNIUtil, and finally rebuilds the Error from the decoded code plus the collected
 * logs.
 */
package com.obvovan.sdk.lmprinter

import com.obvovan.ptouch.sdk.JNIUtil
import com.obvovan.ptouch.sdk.JNIWrapper
import com.obvovan.ptouch.sdk.Logging
import com.obvovan.ptouch.sdk.PtouchDeviceDependedDataHeader
import org.json.JSONException

/**
 * FileAnalyzer
 */
class FileAnalyzer {
    /**
     * Error
     */
    data class Error(val code: Code, val allLogs: List<Log>, val description: String) {
        private constructor() : this(Code.NoError, mutableListOf(), "")

        /**
         * Error code
         */
        enum class Code(val id: Int) {
            // Ids are offsets from ErrorCodeBaseID, so FileFormatIncorrectly is 40002 and
            // UnknownError is 40099.
            NoError(ErrorCodeBaseID),
            FileNotFound(ErrorCodeBaseID + 1),
            FileFormatIncorrectly(ErrorCodeBaseID + 2),
            UnknownError(ErrorCodeBaseID + 99),
        }

        companion object {
            const val ErrorCodeBaseID = 40000
        }
    }

    /**
     * Result of working file
     */
    data class Result<T>(val report: T?, val error: Error) {
        private constructor() : this(null, Error(Error.Code.NoError, mutableListOf(), ""))
    }

    companion object {
        /**
         * Analyze PD3 file
         * @return [Result]
         */
        @JvmStatic
        @Throws(JSONException::class)
        fun analyzePD3(filePath: String): Result<PtouchDeviceDependedDataHeader> {
            val logs = mutableListOf<Log>()
            // The callback is registered before the native call so that any log Logging delivers
            // during the analysis is added to logs.
            Logging.setNewGlobalLogging(Logging.getCurrentMethodName()) { it }
            Logging.addCallback { logs.add(it) }

            // Analyze PD3
            var reportJsonString = JNIWrapper.FileAnalyzerAnalyzePD3JNI(filePath)
            val typeMap: Map<String, Any> = hashMapOf(
                "allLogs" to "",
                "description" to "",
                "modifiedDate" to "modifiedDateByEpochMill"
            )
            val paramTypes = arrayOf<Class<*>>(PtouchDeviceDependedDataHeader::class.java)
            var result = JNIUtil.JSONObjectDeserialize(
                Result::class.java,
                paramTypes,
                reportJsonString,
                typeMap
            )
            // Only the decoded code is kept; logs and description come from the collected list,
            // with the description taken from the first log or left empty when none arrived.
            return Result(
                result.report as PtouchDeviceDependedDataHeader?,
                Error(result.error.code, logs, logs.firstOrNull()?.errorDescription ?: ""))
        }
    }
}

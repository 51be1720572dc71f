/*
 * Defines the outcome types for removing templates. A Result pairs per-key error codes with one
 * summary code and the collected logs. SummaryErrorCode ids start at 21000 and per-item ErrorCode
 * ids at 21100, matching the companion's base constants. makeSummaryCode reduces a collection of
 * per-item outcomes to AllSuccess, PartialSuccess or AllFailed.
 */
package com.obvovan.ptouch.sdk

import com.obvovan.sdk.lmprinter.Log
import java.util.LinkedHashMap

class RemoveTemplate private constructor() {
    data class Result(
        val errorCodeDetails: Map<Int, ErrorCode>,
        val errorCode: SummaryErrorCode,
        val allLogs: List<Log>
    ) {
        /**
         * Defaults to an empty insertion-ordered map, AllSuccess and no logs.
         */
        private constructor() : this(LinkedHashMap(), SummaryErrorCode.AllSuccess, emptyList())
    }

    enum class SummaryErrorCode(val id: Int) {
        AllSuccess(21000),
        PartialSuccess(21001),
        AllFailed(21002),
        InitializationFailed(21003),
        InvalidArgument(21004),
        UnknownError(21099);

        companion object {
            @JvmStatic
            fun <T> makeSummaryCode(
                array: Collection<T>,
                isSuccessBlock: (T) -> Boolean
            ): SummaryErrorCode {
                return makeSummaryCode(array, isSuccessBlock, null)
            }

            @JvmStatic
            fun <T> makeSummaryCode(
                array: Collection<T>,
                isSuccessBlock: (T) -> Boolean,
                isFailedBlock: ((T) -> Boolean)?
            ): SummaryErrorCode {
                var hasSuccess = false
                var hasFailed = false
                for (value in array) {
                    if (isSuccessBlock(value)) hasSuccess = true
                    // With no isFailedBlock, any item that is not a success counts as failed. A
                    // custom block can leave an item counted as neither.
                    if (if (isFailedBlock == null) !isSuccessBlock(value) else isFailedBlock(value)) {
                        hasFailed = true
                    }
                }
                // Any success plus any failure gives PartialSuccess, and only successes give
                // AllSuccess. An empty collection, or one with no successes, gives AllFailed,
                // because no success was seen.
                return if (!hasSuccess) AllFailed
                else if (hasFailed) PartialSuccess
                else AllSuccess
            }
        }
    }

    enum class ErrorCode(val id: Int) {
        NoError(21100),
        Unsupported(21101),
        KeyNotFound(21102),
        ConnectionFailed(21103),
        UnresponsiveState(21104),
        Aborted(21105),
        MissingCredential(21106),
        InvalidCredential(21107),
        ExpiredCredential(21108),
        MismatchedCredentialFormat(21109),
        UnknownError(21199)
    }

    companion object {
        const val SummaryErrorCodeBaseID: Int = 21000
        const val ErrorCodeBaseID: Int = 21100
    }
}

/*
 * Defines result codes for file transfers: a per-file ErrorCode, a SummaryErrorCode for a whole
 * batch, and a Result that bundles the summary, a per-item code map and logs. makeSummaryCode
 * folds per-item outcomes into the summary code, and the numeric ids come from the two base
 * constants in the companion object.
 */
package com.obvovan.sdk.lmprinter

/**
 * ファイル転送機能レスポンスのリザルトステータス定義クラス
 */
class Transfer private constructor() {

    /**
     * Ids count up from ErrorCodeBaseID, so NoError is 10100, MismatchedCredentialFormat is 10112
     * and UnknownError is 10199.
     */
    enum class ErrorCode(val id: Int) {
        NoError(Transfer.ErrorCodeBaseID),
        UnsupportedFunction(Transfer.ErrorCodeBaseID + 1),
        UnsupportedFunctionByCurrentConnectionInterface(Transfer.ErrorCodeBaseID + 2),
        FileNotFound(Transfer.ErrorCodeBaseID + 3),
        UnsupportedFile(Transfer.ErrorCodeBaseID + 4),
        FileNotForSelectedPrinter(Transfer.ErrorCodeBaseID + 5),
        PrinterStatusError(Transfer.ErrorCodeBaseID + 6),
        ConnectionFailed(Transfer.ErrorCodeBaseID + 7),
        Aborted(Transfer.ErrorCodeBaseID + 8),
        MissingCredential(Transfer.ErrorCodeBaseID + 9),
        InvalidCredential(Transfer.ErrorCodeBaseID + 10),
        ExpiredCredential(Transfer.ErrorCodeBaseID + 11),
        MismatchedCredentialFormat(Transfer.ErrorCodeBaseID + 12),
        UnknownError(Transfer.ErrorCodeBaseID + 99)
    }

    /**
     * Ids count up from 10000, from AllSuccess at 10000 to InvalidArgument at 10004, with
     * UnknownError at 10099.
     */
    enum class SummaryErrorCode(val id: Int) {
        AllSuccess(SummaryErrorCodeBaseID + 0),
        PartialSuccess(SummaryErrorCodeBaseID + 1),
        AllFailed(SummaryErrorCodeBaseID + 2),
        InitializationFailed(SummaryErrorCodeBaseID + 3),
        InvalidArgument(SummaryErrorCodeBaseID + 4),
        UnknownError(SummaryErrorCodeBaseID + 99);
        companion object {

            @JvmStatic
            fun <T> makeSummaryCode(array: Collection<T>, isSuccessBlock: (T) -> Boolean): SummaryErrorCode {
                // Without a failure test, any element that fails isSuccessBlock counts as a
                // failure.
                return makeSummaryCode(array, isSuccessBlock, null)
            }

            @JvmStatic
            fun <T> makeSummaryCode(array: Collection<T>, isSuccessBlock: (T) -> Boolean, isFailedBlock: ((T) -> Boolean)?): SummaryErrorCode {
                var hasSuccess = false
                var hasFailure = false
                for (element in array) {
                    if (isSuccessBlock(element)) {
                        hasSuccess = true
                    }
                    // With a failure test given, an element can count as both success and failure,
                    // or as neither; without one, it is exactly one of them.
                    if (isFailedBlock?.let { closure ->
                            closure(element)
                        } ?: run {
                            !isSuccessBlock(element)
                        }) {
                        hasFailure = true
                    }
                }

                // Example without a failure test: outcomes true and false give PartialSuccess, and
                // all true gives AllSuccess; with no success at all, including an empty
                // collection, the result is AllFailed.
                return if (hasSuccess) {
                    if (hasFailure) SummaryErrorCode.PartialSuccess else SummaryErrorCode.AllSuccess
                } else {
                    if (hasFailure) SummaryErrorCode.AllFailed else SummaryErrorCode.AllFailed
                }
            }
        }
    }

    data class Result<T>(
            val errorCode: SummaryErrorCode,
            val errorCodeDetails: Map<T, ErrorCode>,
            val allLogs: List<Log>
    ) {
        private constructor() : this(SummaryErrorCode.AllSuccess, HashMap(), ArrayList())

        /**
         * Gives every path the same ErrorCode; repeated paths collapse into one map key.
         */
        constructor(summaryErrorCode: SummaryErrorCode, paths: List<T>, errorCode: ErrorCode, allLogs: List<Log>) :
                this(summaryErrorCode, errorCodeDetails = paths.associateWith { errorCode }, allLogs = allLogs)
    }

    /* Companion Object */
    companion object {
        /**
         * ファイル転送のリザルトステータスのベースインデックス
         */
        const val ErrorCodeBaseID = 10100

        /**
         * ファイル転送のサマリーリザルトステータスのベースインデックス
         */
        const val SummaryErrorCodeBaseID = 10000
    }
}

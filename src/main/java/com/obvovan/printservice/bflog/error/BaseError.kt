/*
 * Carries a kind, code and detail and turns them into an ErrorCode, or into a log map whose single
 * "error.code" entry holds that code's text.
 */
package com.obvovan.printservice.bflog.error

open class BaseError(
    private val kind: Byte,
    private val code: Byte,
    private val detail: Int
) {
    fun toErrorCode(): ErrorCode {
        return ErrorCode(
            kind,
            code,
            detail
        )
    }

    fun toLogParams(): Map<String,String> {
        return mapOf(
            Pair("error.code",toErrorCode().toString())
        )
    }
}

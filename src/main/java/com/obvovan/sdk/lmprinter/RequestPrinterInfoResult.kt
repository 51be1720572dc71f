/*
 * Pairs printer info of any type, which may be null, with the error reported for the request.
 */
package com.obvovan.sdk.lmprinter

data class RequestPrinterInfoResult<T>(
    val printerInfo: T?,
    val error: RequestPrinterInfoError
)

package com.obvovan.sdk.lmprinter

/**
 * The raw-port connection as HttpConnection sees it: the raw port is closed while an HTTPS
 * request runs and opened again after it, and the bytes HTTPS sends count as sent data.
 */
interface IRawPortNetworkLock {
    fun suspendRawPort(): Boolean
    fun releaseRawPort(): Boolean
    fun dataSentProgress(sentSize: Int)
}

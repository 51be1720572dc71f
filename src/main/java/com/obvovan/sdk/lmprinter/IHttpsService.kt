package com.obvovan.sdk.lmprinter

import java.io.IOException
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.SSLContext

/**
 * Interface of HTTPS service based on [HttpsURLConnection]
 */
interface IHttpsService {
    /**
     * Send HTTPS request
     *
     * @param uri Path of the resource on the device
     * @param query Query parameters, an empty map can be passed in if query is not needed
     * @param requestMethod HTTP request method
     * @param requestProperties The collection of request properties
     * @param body HTTP request body, defaults to be null
     * @param context SSLContext to apply to the HTTPS connection
     * @param verifier The hostname verifier provider to be used for verification of a HTTP server identification
     * @param listener Progress listener of uploading
     * @param readTimeout Timeout in milliseconds to be used when reading input from the connection, applied only if greater than zero
     * @param connectTimeout Timeout in milliseconds to be used when opening the connection, applied only if greater than zero
     */
    @Throws(IOException::class)
    fun httpsRequest(
        uri: String,
        query: Map<String, String>,
        requestMethod: String,
        requestProperties: Map<String, String>,
        body: ByteArray? = null,
        context: SSLContext? = null,
        verifier: HostnameVerifier? = null,
        listener: ProgressListener? = null,
        readTimeout: Int,
        connectTimeout: Int
    ): HttpResponse
}

package com.obvovan.sdk.lmprinter

import java.util.Objects

/**
 * A simple HTTP response data class which provides http response information, such as status code
 * and result from [IHttpsService.httpsRequest()]
 *
 * @property result Http response result
 * @property responseCode Response code
 * @property responseBody Response body
 * @property responseHeaders Response headers
 */
data class HttpResponse(
    val result: Result,
    val responseCode: Int,
    val responseBody: ByteArray?,
    val responseHeaders: Map<String, List<String>>
) {
    // The result is not part of the comparison; the body is compared by content
    override fun equals(other: Any?): Boolean {
        // Two responses that differ only in result are equal; contentEquals also treats two null
        // bodies as equal.
        if (this === other) return true
        if (other !is HttpResponse) return false
        if (responseCode != other.responseCode) return false
        if (!responseBody.contentEquals(other.responseBody)) return false
        if (responseHeaders != other.responseHeaders) return false
        return true
    }

    /**
     * The result is left out here as in equals, and the body is hashed by content, so equal
     * responses always hash alike.
     */
    override fun hashCode(): Int {
        return Objects.hash(responseCode, responseBody?.contentHashCode(), responseHeaders)
    }

    /**
     * HTTP response result enum
     */
    enum class Result {
        /**
         * Successfully connected and transferred data
         */
        Success,

        /**
         * Timeout
         */
        Timeout,

        /**
         * No response from host
         */
        NoResponse,

        /**
         * Unknown host
         */
        UnknownHost,

        /**
         * SSL failed
         */
        FailedSSL,

        /**
         * Other errors
         */
        OtherError
    }
}

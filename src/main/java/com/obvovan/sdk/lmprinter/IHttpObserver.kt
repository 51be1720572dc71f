package com.obvovan.sdk.lmprinter

import java.security.KeyManagementException
import java.security.NoSuchAlgorithmException
import java.util.Objects

/**
 * Lets the application send HTTP requests to the printer using a credential attached to this
 * observer, and control the raw port while doing so.
 */
interface IHttpObserver {
    /**
     * @return The credential type attached to this observer
     */
    fun attachedCredentialType(): CredentialType

    /**
     * Sends an HTTP request to the printer. The available content types are defined in
     * [HTTP_Data_ContentType].
     *
     * @param url A path to the resources
     * @param method HTTP method (e.g. GET/PUT/POST)
     * @param headers Completely control the request header
     * @param body Request body
     * @param contentType Content type of the request body
     * @param credentialType Credential type to use for this request
     * @param timeout Time out setup
     * @return [HttpResponse]
     */
    @Throws(KeyManagementException::class, NoSuchAlgorithmException::class)
    fun httpRequest(
        url: String,
        method: HTTP_Method,
        headers: Map<String, String>,
        body: ByteArray,
        contentType: HTTP_Data_ContentType,
        credentialType: CredentialType,
        timeout: Int
    ): HttpResponse

    /**
     * Suspends the raw port.
     *
     * @return If the procedure succeed
     */
    fun suspendRawPort(): Boolean

    /**
     * Releases the raw port.
     *
     * @return If the procedure succeed
     */
    fun releaseRawPort(): Boolean

    /**
     * Returned by attachedCredentialType and passed to httpRequest to pick which credential one
     * request uses; None sends no credential.
     */
    enum class CredentialType {
        /**
         * No credential
         */
        None,

        /**
         * Password of the printer's web server
         */
        EWS_Password;
    }

    /**
     * Result of a call to [httpRequest].
     */
    data class HttpResponse(
        val metaErrorCode: MetaErrorCode,
        val metaErrorMessage: String,
        val statusCode: Int,
        val data: ByteArray,
        val dataType: HTTP_Data_ContentType
    ) {
        // The data is compared by content
        override fun equals(other: Any?): Boolean {
            // All five fields take part. The data array is compared by content, so two responses
            // carrying equal bytes in different arrays are equal, which the data class default
            // would not do with its reference comparison.
            if (this === other) return true
            if (other !is HttpResponse) return false
            if (metaErrorCode != other.metaErrorCode) return false
            if (metaErrorMessage != other.metaErrorMessage) return false
            if (statusCode != other.statusCode) return false
            if (!data.contentEquals(other.data)) return false
            return dataType == other.dataType
        }

        /**
         * Hashes the data by content to match equals. Hashing the array reference would give equal
         * responses different hash codes and break their use as keys in hash maps and sets.
         */
        override fun hashCode(): Int {
            return Objects.hash(metaErrorCode, metaErrorMessage, statusCode, data.contentHashCode(), dataType)
        }

        /**
         * Error cases of the request procedure
         */
        enum class MetaErrorCode {
            /**
             * After call completes, you received data (you still have to check statusCode and
             * data.isEmpty)
             */
            ResponseReceived,

            /**
             * No credential was available
             */
            MissingCredential,

            /**
             * Credential is malformed
             */
            InvalidCredential,

            /**
             * Credential has expired
             */
            ExpiredCredential,

            /**
             * Credential format does not match
             */
            MismatchedCredentialFormat,

            /**
             * Failed to connect
             */
            ConnectionFailed,

            /**
             * The calls were made in a wrong sequence
             */
            SequenceLogicError
        }
    }

    /**
     * Content type provided for easy assistance with REST API
     */
    enum class HTTP_Data_ContentType {
        /**
         * i.e. application/json; charset=utf-8
         */
        JSON_UTF_8,

        /**
         * e.g. binary/image
         */
        BINARY,

        /**
         * e.g. application/xml in UTF-8
         */
        XML_UTF_8,

        /**
         * e.g. application/x-www-form-urlencoded
         */
        X_WWW_FORM_URL_ENCODED,

        /**
         * It could be any data type that is not covered, such as excel file format
         */
        Other,

        /**
         * Mostly for response data where there is no data inside
         */
        None
    }

    /**
     * HTTP verb
     */
    enum class HTTP_Method {
        /**
         * As normal
         */
        GET,

        /**
         * As normal
         */
        POST,

        /**
         * A GET command tunnelled through POST
         */
        GET_OVER_POST,

        /**
         * A PUT command tunnelled through POST
         */
        PUT_OVER_POST
    }
}

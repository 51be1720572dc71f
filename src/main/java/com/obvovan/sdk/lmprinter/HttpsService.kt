/*
 * Builds an HTTPS URL from the stored address, the path and the encoded query, then sets up an
 * HttpsURLConnection with an optional SSL context, hostname verifier, headers and timeouts. A body
 * is streamed through writeWithProgress for methods other than GET. The status code and headers
 * are then read into an HttpResponse. Read failures are turned into an HttpResponse with a Result
 * category, code -1, the exception message as body and no headers, while write failures are
 * rethrown.
 */
package com.obvovan.sdk.lmprinter

import java.io.IOException
import java.net.HttpURLConnection
import java.net.SocketTimeoutException
import java.net.URL
import java.net.URLEncoder
import java.net.UnknownHostException
import java.nio.charset.StandardCharsets
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLException

internal class HttpsService(private val ipAddress: String) : IHttpsService {

    companion object {
        private const val BUFFER_SIZE = 8192
        private const val ERROR_RESPONSE_CODE = -1
    }

    @Throws(IOException::class)
    override fun httpsRequest(
        uri: String,
        query: Map<String, String>,
        requestMethod: String,
        requestProperties: Map<String, String>,
        body: ByteArray?,
        context: SSLContext?,
        verifier: HostnameVerifier?,
        listener: ProgressListener?,
        readTimeout: Int,
        connectTimeout: Int
    ): HttpResponse {
        // Keys and values are UTF-8 form-encoded, so {"a b": "1", "c": "x&y"} becomes
        // "a+b=1&c=x%26y"; an empty map gives an empty string, and then no '?' is added.
        val queryParameters = query.map { (key, value) ->
            URLEncoder.encode(key, StandardCharsets.UTF_8.toString()) +
                    "=" +
                    URLEncoder.encode(value, StandardCharsets.UTF_8.toString())
        }.joinToString("&")
        val baseURL = "https://$ipAddress/$uri"
        val finalURLString = if (queryParameters.isEmpty()) baseURL else "$baseURL?$queryParameters"
        val finalURL = URL(finalURLString)

        val httpsURLConnection = finalURL.openConnection() as HttpsURLConnection
        context?.let { httpsURLConnection.sslSocketFactory = it.socketFactory }
        verifier?.let { httpsURLConnection.hostnameVerifier = it }
        httpsURLConnection.requestMethod = requestMethod
        requestProperties.forEach { (key, value) ->
            httpsURLConnection.setRequestProperty(key, value)
        }
        // Set after the caller's properties, so it replaces any Host the caller supplied.
        httpsURLConnection.setRequestProperty("Host", ipAddress)
        // A timeout of zero or less leaves the connection's default in place.
        if (readTimeout > 0) {
            httpsURLConnection.readTimeout = readTimeout
        }
        if (connectTimeout > 0) {
            httpsURLConnection.connectTimeout = connectTimeout
        }
        // A body passed with GET is silently dropped.
        if (requestMethod != "GET" && body != null) {
            // Fixed-length mode streams the body without buffering it, and the byte count must
            // match body.size exactly.
            httpsURLConnection.setFixedLengthStreamingMode(body.size)
            httpsURLConnection.setRequestProperty("Content-Length", "${body.size}")
            httpsURLConnection.doOutput = true
            try {
                httpsURLConnection.outputStream.use { outputStream ->
                    writeWithProgress(outputStream, body, BUFFER_SIZE, listener)
                }
            } catch (e: Exception) {
                // Write failures are not mapped to a Result; the caller receives the exception.
                httpsURLConnection.disconnect()
                throw e
            }
        }
        try {
            // Reading the code sends the request if it has not gone out yet, as in the GET path.
            val responseCode = httpsURLConnection.responseCode
            // Only status 200 reads a body, so other codes, including 204, give a null body.
            val responseBody = if (responseCode == HttpURLConnection.HTTP_OK) {
                httpsURLConnection.inputStream.buffered().use { inputStream ->
                    inputStream.readBytes()
                }
            } else null
            return HttpResponse(
                HttpResponse.Result.Success,
                responseCode,
                responseBody,
                httpsURLConnection.headerFields
            )
        } catch (e: SocketTimeoutException) {
            return HttpResponse(
                HttpResponse.Result.Timeout,
                ERROR_RESPONSE_CODE,
                e.message?.toByteArray(),
                emptyMap()
            )
        } catch (e: UnknownHostException) {
            return HttpResponse(
                HttpResponse.Result.UnknownHost,
                ERROR_RESPONSE_CODE,
                e.message?.toByteArray(),
                emptyMap()
            )
        } catch (e: SSLException) {
            return HttpResponse(
                HttpResponse.Result.FailedSSL,
                ERROR_RESPONSE_CODE,
                e.message?.toByteArray(),
                emptyMap()
            )
        } catch (e: IOException) {
            // SocketTimeoutException, UnknownHostException and SSLException are all IOException
            // subclasses, so this catch must stay after them and only gets other I/O errors.
            return HttpResponse(
                HttpResponse.Result.NoResponse,
                ERROR_RESPONSE_CODE,
                e.message?.toByteArray(),
                emptyMap()
            )
        } catch (e: Exception) {
            e.printStackTrace()
            return HttpResponse(
                HttpResponse.Result.OtherError,
                ERROR_RESPONSE_CODE,
                e.message?.toByteArray(),
                emptyMap()
            )
        } finally {
            // Runs on success and on every caught exception, so the connection is released before
            // returning.
            httpsURLConnection.disconnect()
        }
    }
}

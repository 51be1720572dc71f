/*
 * Sends HTTPS requests to a printer and turns each outcome into an IHttpObserver.HttpResponse. A
 * 401 is answered with a Digest Authorization header built from the attached admin password, and a
 * 500 is retried after a pause. httpRequest builds one header map, SSL context and hostname
 * verifier. recursiveHttpRequest and addCredentialRetryRequest then call each other, sharing and
 * changing that one header map and passing down a retry count and a shrinking timeout budget.
 * Upload progress and raw-port lock calls go to a weakly held delegate, which setDelegate must
 * install before httpRequest, onProgress or either port method runs.
 */
package com.obvovan.sdk.lmprinter

import android.annotation.SuppressLint
import java.lang.ref.WeakReference
import java.security.MessageDigest
import java.security.SecureRandom
import java.security.cert.X509Certificate
import java.util.Locale
import java.util.TreeMap
import java.util.UUID
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManager
import javax.net.ssl.X509TrustManager
import kotlin.text.Charsets

/**
 * Passes itself to httpService as the progress listener, so each attempt reports back through
 * onProgress. credential may be null; attachedCredentialType then reports None.
 */
class HttpConnection(
    private val httpService: IHttpsService,
    private val credential: ChannelCredential? = null
) : IHttpObserver, ProgressListener {

    /**
     * Only these two codes change the flow in recursiveHttpRequest: 401 leads to an authenticated
     * retry and 500 to a plain retry after one second. Any other code is returned as received.
     */
    enum class HttpStatusCode(val code: Int) {
        Unauthorized(401),
        InternalServerError(500),
    }

    /**
     * Held weakly, so this connection does not keep the delegate alive. Once the delegate is
     * collected, progress is dropped and the port calls return false. Because it is lateinit,
     * reading it before setDelegate throws.
     */
    private lateinit var rawPortDelegate: WeakReference<IRawPortNetworkLock>

    companion object {
        // Status reported when an exception escapes the request chain, so no HTTP code exists.
        private const val INVALID_RESPONSE_CODE = -1
        // Passed to httpsRequest on every attempt, alongside the remaining overall budget, which
        // it does not reduce.
        private const val ConnectionTimeoutMIllSec = 5000
        // Responses look this name up in a case-insensitive map, so the server's spelling of it
        // does not matter.
        private const val CONTENT_TYPE_KEY = "Content-Type"
    }

    inner class PhoenixTrustManager : X509TrustManager {
        @SuppressLint("TrustAllX509TrustManager")
        override fun checkClientTrusted(chain: Array<out X509Certificate>, authType: String) {
        }

        @SuppressLint("TrustAllX509TrustManager")
        override fun checkServerTrusted(chain: Array<out X509Certificate>, authType: String) {
        }

        override fun getAcceptedIssuers(): Array<X509Certificate> {
            return arrayOf()
        }
    }

    private fun createPhoenixHostnameVerifier(): HostnameVerifier {
        return HostnameVerifier { _, _ -> true }
    }
    /**
     * Built once per httpRequest call and shared by every retry of that call, together with the
     * verifier from createPhoenixHostnameVerifier.
     */
    private fun createSSLContext(): SSLContext {
        val sslContext = SSLContext.getInstance("TLS")
        val trustManager = PhoenixTrustManager()
        sslContext.init(
            null,
            arrayOf<TrustManager>(trustManager),
            SecureRandom()
        )
        return sslContext
    }

    /**
     * Matches the lowercased first value exactly. A value such as "application/json;charset=utf-8"
     * (no space) or one with another charset becomes Other, and a missing header gives None. Only
     * a Success result uses this value.
     */
    private fun httpResponseContentType(map:TreeMap<String, List<String>>): IHttpObserver.HTTP_Data_ContentType {
        // Content-Typeから取得できるか
        val contentType = map[CONTENT_TYPE_KEY]?.first()?.lowercase(Locale.ROOT)
        if (contentType != null) {
            return when (contentType) {
                "application/x-www-form-urlencoded" -> IHttpObserver.HTTP_Data_ContentType.X_WWW_FORM_URL_ENCODED
                "application/xml; charset=utf-8" -> IHttpObserver.HTTP_Data_ContentType.XML_UTF_8
                "application/json; charset=utf-8" -> IHttpObserver.HTTP_Data_ContentType.JSON_UTF_8
                "application/octet-stream" -> IHttpObserver.HTTP_Data_ContentType.BINARY
                else -> IHttpObserver.HTTP_Data_ContentType.Other
            }
        }
        return IHttpObserver.HTTP_Data_ContentType.None
    }

    /**
     * Handles a 401: it checks the attached credential, builds the Authorization header from the
     * challenge and resends through recursiveHttpRequest. It passes on the already incremented
     * retryCount, which also serves as the digest nonce count. Each error response it creates has
     * an empty body and carries the status of the 401 that triggered it.
     */
    private fun addCredentialRetryRequest(
        type: IHttpObserver.CredentialType,
        response: com.obvovan.sdk.lmprinter.HttpResponse,
        responseHeader: TreeMap<String, List<String>>,
        headers: MutableMap<String, String>,
        retryCount: Int,
        method: String,
        uri: String,
        maxRetryCount: Int,
        query: Map<String, String>,
        data: ByteArray?,
        sslContext: SSLContext,
        hostnameVerifier: HostnameVerifier,
        remainingTimeoutMillis: Int
    ): IHttpObserver.HttpResponse {
        // Only the time spent building the header is subtracted below; the caller has already
        // charged the 401 round trip.
        val startTime = System.currentTimeMillis()
        when (type) {
            // This type is the one the caller passed to httpRequest, not attachedCredentialType,
            // so a 401 under None lands in the else branch.
            IHttpObserver.CredentialType.EWS_Password -> {
                // Read before the null check. A null credential is caught next, and a credential
                // with a null password ends in the SequenceLogicError branch below.
                val pass = credential?.password
                if (credential == null) {
                    return IHttpObserver.HttpResponse(
                        IHttpObserver.HttpResponse.MetaErrorCode.MissingCredential,
                        "ChannelCredential of admin password is required.",
                        response.responseCode,
                        byteArrayOf(),
                        IHttpObserver.HTTP_Data_ContentType.None
                    )
                }
                if (credential.type != ChannelCredential.Type.PrinterAdminPassword) {
                    return IHttpObserver.HttpResponse(
                        IHttpObserver.HttpResponse.MetaErrorCode.MismatchedCredentialFormat,
                        "The ChannelCredential does not match the required format.",
                        response.responseCode,
                        byteArrayOf(),
                        IHttpObserver.HTTP_Data_ContentType.None
                    )
                }
                val wwwAuthenticate = responseHeader["WWW-Authenticate"]?.first()
                if (wwwAuthenticate != null && pass != null) {
                    // Written into the shared map, so the header stays on every later attempt
                    // until a 500 removes it.
                    headers["Authorization"] =
                        createPhoenixAuthHeaderValue(wwwAuthenticate, retryCount, pass, method, uri)
                    val now = System.currentTimeMillis()
                    // Floors at 1 ms so httpsRequest always gets a positive value. For example, 40
                    // ms left and 55 ms spent gives 1, not -15.
                    val remainingTimeout = Math.max(1, remainingTimeoutMillis - (now - startTime).toInt())

                    var authResponse = recursiveHttpRequest(
                        maxRetryCount,
                        retryCount,
                        uri,
                        query,
                        method,
                        headers,
                        data,
                        sslContext,
                        hostnameVerifier,
                        type,
                        remainingTimeout
                    )
                    // Trace with maxRetryCount 3: attempts run at retryCount 0, 1, 2 and 3. The
                    // attempt at 3 can no longer retry and returns its 401 as ResponseReceived,
                    // which is turned into InvalidCredential here, so at most four requests go
                    // out.
                    if (authResponse.statusCode == HttpStatusCode.Unauthorized.code) {
                        authResponse = IHttpObserver.HttpResponse(
                            IHttpObserver.HttpResponse.MetaErrorCode.InvalidCredential,
                            "Authentication failed. The authentication credentials may be incorrect.",
                            response.responseCode,
                            byteArrayOf(),
                            IHttpObserver.HTTP_Data_ContentType.None
                        )
                    }
                    return authResponse
                } else {
                    // Reached when the 401 has no WWW-Authenticate header or the password is null.
                    return IHttpObserver.HttpResponse(
                        IHttpObserver.HttpResponse.MetaErrorCode.SequenceLogicError,
                        "The printer's authentication method is different from what was expected.",
                        response.responseCode,
                        byteArrayOf(),
                        IHttpObserver.HTTP_Data_ContentType.None
                    )
                }
            }

            else -> {
                return IHttpObserver.HttpResponse(
                    IHttpObserver.HttpResponse.MetaErrorCode.SequenceLogicError,
                    "Unexpected authentication credentials were requested by the printer.",
                    response.responseCode,
                    byteArrayOf(),
                    IHttpObserver.HTTP_Data_ContentType.None
                )
            }
        }
    }

    /**
     * Makes one attempt and chooses the next step. While retryCount is below maxRetryCount, a 401
     * goes to addCredentialRetryRequest and a 500 recurses here; otherwise the transport result is
     * mapped to a MetaErrorCode. Each branch passes retryCount + 1, which bounds the recursion
     * depth.
     */
    private fun recursiveHttpRequest(
        maxRetryCount: Int,
        retryCount: Int,
        uri: String,
        query: Map<String, String>,
        method: String,
        headers: MutableMap<String, String>,
        data: ByteArray?,
        sslContext: SSLContext,
        hostnameVerifier: HostnameVerifier,
        credentialType: IHttpObserver.CredentialType,
        remainingTimeoutMillis: Int
    ): IHttpObserver.HttpResponse {
        val startTime = System.currentTimeMillis()
        // Under EWS_Password the body is sent from retryCount 1 on. A 500 at retryCount 0
        // therefore also makes the next attempt carry the body.
        val response = httpService.httpsRequest(
            uri,
            query,
            method,
            headers,
            // 1回目のリクエストはデータを送らずエラーチェックしよう
            if (credentialType == IHttpObserver.CredentialType.EWS_Password && (retryCount + 1) <= 1) null else data,
            sslContext,
            hostnameVerifier,
            this,
            remainingTimeoutMillis,
            ConnectionTimeoutMIllSec
        )

        val httpCode = response.responseCode
        // Case-insensitive copy, so Content-Type and WWW-Authenticate are found whatever case the
        // server used.
        val caseInsensitiveHeaders = insensitiveOrderMap(response.responseHeaders)
        val contentType = httpResponseContentType(caseInsensitiveHeaders)
        // 認証エラー系か
        if (retryCount < maxRetryCount) {
            // Once retryCount reaches maxRetryCount, both branches are skipped and the last 401 or
            // 500 is returned as an ordinary ResponseReceived.
            if (httpCode == HttpStatusCode.Unauthorized.code) {
                return addCredentialRetryRequest(
                    credentialType,
                    response,
                    caseInsensitiveHeaders,
                    headers,
                    retryCount + 1,
                    method,
                    uri,
                    maxRetryCount,
                    query,
                    data,
                    sslContext,
                    hostnameVerifier,
                    Math.max(1, remainingTimeoutMillis - (System.currentTimeMillis() - startTime).toInt())
                )
            } else if (httpCode == HttpStatusCode.InternalServerError.code) {
                // The pause counts against the budget, because the remaining time is computed from
                // startTime after it. For example, a 5000 ms budget, a 1200 ms attempt and the
                // 1000 ms pause leave 2800 ms for the next attempt.
                Thread.sleep(1000L)
                // Sends the retry without the digest header; a later 401 then starts a fresh
                // challenge.
                headers.remove("Authorization")
                return recursiveHttpRequest(
                    maxRetryCount,
                    retryCount + 1,
                    uri,
                    query,
                    method,
                    headers,
                    data,
                    sslContext,
                    hostnameVerifier,
                    credentialType,
                    Math.max(1, remainingTimeoutMillis - (System.currentTimeMillis() - startTime).toInt())
                )
            }
        }
        // Every non-Success result gets content type None. Except for OtherError, its message is
        // the result name in parentheses followed by the body decoded as UTF-8.
        return when (response.result) {
            com.obvovan.sdk.lmprinter.HttpResponse.Result.Success ->
                IHttpObserver.HttpResponse(IHttpObserver.HttpResponse.MetaErrorCode.ResponseReceived,
                    "", response.responseCode, response.responseBody?: byteArrayOf(), contentType)
            com.obvovan.sdk.lmprinter.HttpResponse.Result.Timeout ->
                IHttpObserver.HttpResponse(IHttpObserver.HttpResponse.MetaErrorCode.ConnectionFailed,
                    "(Timeout)" + (response.responseBody?.toString(Charsets.UTF_8) ?: ""), response.responseCode, response.responseBody?: byteArrayOf(), IHttpObserver.HTTP_Data_ContentType.None)
            com.obvovan.sdk.lmprinter.HttpResponse.Result.NoResponse ->
                IHttpObserver.HttpResponse(IHttpObserver.HttpResponse.MetaErrorCode.ConnectionFailed,
                    "(NoResponse)" + (response.responseBody?.toString(Charsets.UTF_8) ?: ""), response.responseCode, response.responseBody?: byteArrayOf(), IHttpObserver.HTTP_Data_ContentType.None)
            com.obvovan.sdk.lmprinter.HttpResponse.Result.UnknownHost ->
                IHttpObserver.HttpResponse(IHttpObserver.HttpResponse.MetaErrorCode.ConnectionFailed,
                    "(UnknownHost)" + (response.responseBody?.toString(Charsets.UTF_8) ?: ""), response.responseCode, response.responseBody?: byteArrayOf(), IHttpObserver.HTTP_Data_ContentType.None)
            // An SSL failure is reported as InvalidCredential rather than ConnectionFailed.
            com.obvovan.sdk.lmprinter.HttpResponse.Result.FailedSSL ->
                IHttpObserver.HttpResponse(IHttpObserver.HttpResponse.MetaErrorCode.InvalidCredential,
                    "(FailedSSL)" + (response.responseBody?.toString(Charsets.UTF_8) ?: ""), response.responseCode, response.responseBody?: byteArrayOf(), IHttpObserver.HTTP_Data_ContentType.None)
            com.obvovan.sdk.lmprinter.HttpResponse.Result.OtherError ->
                IHttpObserver.HttpResponse(IHttpObserver.HttpResponse.MetaErrorCode.SequenceLogicError,
                    response.responseBody?.toString(Charsets.UTF_8) ?: "", response.responseCode, response.responseBody?: byteArrayOf(), IHttpObserver.HTTP_Data_ContentType.None)
        }
    }

    /**
     * When two header names differ only in case, the first key inserted is kept and the later
     * value replaces the earlier one.
     */
    private fun insensitiveOrderMap(map: Map<String, List<String>>): TreeMap<String, List<String>> {
        val comp = Comparator<String> { o1, o2 ->
            when {
                // A null key, which some header maps hold, is accepted and sorts before every
                // name.
                o1 == null && o2 == null -> 0
                o1 == null -> -1
                o2 == null -> 1
                else -> String.CASE_INSENSITIVE_ORDER.compare(o1, o2)
            }
        }
        val mapInsensitive = TreeMap<String, List<String>>(comp)
        mapInsensitive.putAll(map)
        return mapInsensitive
    }

    /**
     * Reports EWS_Password only for a PrinterAdminPassword credential; a null credential or any
     * other type gives None.
     */
    override fun attachedCredentialType(): IHttpObserver.CredentialType {
        return when (credential?.type) {
            ChannelCredential.Type.PrinterAdminPassword -> {
                IHttpObserver.CredentialType.EWS_Password
            }

            else -> {
                IHttpObserver.CredentialType.None
            }
        }
    }

    /**
     * Sends one logical request with up to three retries. An exception thrown inside the request
     * chain, such as one from the retry pause, becomes ConnectionFailed with code -1 instead of
     * propagating.
     */
    override fun httpRequest(
        uri: String,
        method: IHttpObserver.HTTP_Method,
        query: Map<String, String>,
        data: ByteArray,
        dataType: IHttpObserver.HTTP_Data_ContentType,
        credentialType: IHttpObserver.CredentialType,
        timeoutMillis: Int
    ): IHttpObserver.HttpResponse {

        // Resets progress to 0 before any attempt. This runs outside the try, so a missing
        // setDelegate call surfaces here as an exception.
        rawPortDelegate.get()?.dataSentProgress(0)

        // Mutable because the retry chain adds and removes Authorization on this same map.
        val headers = mutableMapOf<String, String>(
            "Accept" to "*/*",
            "User-Agent" to "SDK",
            "Connection" to "Close"
        )

        val requestMethod = when (method) {
            IHttpObserver.HTTP_Method.GET -> "GET"
            IHttpObserver.HTTP_Method.POST -> "POST"
            // The override variants go out as POST and carry the intended verb in
            // X-HTTP-Method-Override; for example, PUT_OVER_POST is sent as POST with override
            // PUT.
            IHttpObserver.HTTP_Method.GET_OVER_POST -> "POST"
            IHttpObserver.HTTP_Method.PUT_OVER_POST -> "POST"
        }
        val methodOverride = when (method) {
            IHttpObserver.HTTP_Method.GET -> null
            IHttpObserver.HTTP_Method.POST -> null
            IHttpObserver.HTTP_Method.GET_OVER_POST -> "GET"
            IHttpObserver.HTTP_Method.PUT_OVER_POST -> "PUT"
        }
        if (methodOverride != null) {
            headers["X-HTTP-Method-Override"] = methodOverride
        }
        // There is no body for GET or when dataType is None. An empty array with any other type is
        // still passed as a body.
        val body = when {
            method == IHttpObserver.HTTP_Method.GET || dataType == IHttpObserver.HTTP_Data_ContentType.None -> null
            else -> data
        }
        // An empty payload gets no Content-Type, and None never sets one.
        if (data.isNotEmpty()) {
            val contentType = when (dataType) {
                IHttpObserver.HTTP_Data_ContentType.X_WWW_FORM_URL_ENCODED -> "application/x-www-form-urlencoded"
                IHttpObserver.HTTP_Data_ContentType.XML_UTF_8 -> "application/xml; charset=utf-8"
                IHttpObserver.HTTP_Data_ContentType.JSON_UTF_8 -> "application/json; charset=utf-8"
                IHttpObserver.HTTP_Data_ContentType.BINARY -> "application/octet-stream"
                // Other has no specific type, so it is labelled octet-stream like BINARY.
                IHttpObserver.HTTP_Data_ContentType.Other -> "application/octet-stream"
                IHttpObserver.HTTP_Data_ContentType.None -> null
            }
            if (contentType != null) {
                headers[CONTENT_TYPE_KEY] = contentType
            }
        }
        // Asks the server to confirm before the body of a PUT_OVER_POST request is sent.
        if (method == IHttpObserver.HTTP_Method.PUT_OVER_POST) {
            headers["Expect"] = "100-continue"
        }
        val sslContext = createSSLContext()
        val hostnameVerifier = createPhoenixHostnameVerifier()

        // Zero or a negative value means no overall limit. The budget then starts at Int.MAX_VALUE
        // and each attempt's elapsed time is subtracted from it.
        val totalTimeoutMillis = if (timeoutMillis <= 0) {
            Int.MAX_VALUE
        } else {
            timeoutMillis
        }
        return try {
            // Allows four attempts at most: the first at retryCount 0 and up to three retries.
            val maxRetryCount = 3
            return recursiveHttpRequest(
                maxRetryCount,
                0,
                uri,
                query,
                requestMethod,
                headers,
                body,
                sslContext,
                hostnameVerifier,
                credentialType,
                totalTimeoutMillis
            )
        } catch (e: Exception) {
            // Uses content type BINARY here, unlike the None used by the other error responses.
            IHttpObserver.HttpResponse(
                IHttpObserver.HttpResponse.MetaErrorCode.ConnectionFailed,
                e.message ?: "",
                INVALID_RESPONSE_CODE,
                byteArrayOf(),
                IHttpObserver.HTTP_Data_ContentType.BINARY
            )
        }
    }

    /**
     * Called by httpService during uploads; the value goes straight to the delegate and is dropped
     * if the delegate is gone.
     */
    override fun onProgress(progress: Int) {
        rawPortDelegate.get()?.dataSentProgress(progress)
    }

    /**
     * Phoenix認証ヘッダーを作成する
     * @param serverAuth サーバーから返されたWWW-Authenticateヘッダーの値
     * @param nonceCount リクエスト回数
     * @param password パスワード
     * @param method リクエストメソッド
     * @param uri リクエストURI
     */
    fun createPhoenixAuthHeaderValue(
        serverAuth: String,
        nonceCount: Int,
        password: String,
        method: String,
        uri: String
    ): String {
        // Zero-padded to eight digits; for example, nonceCount 1 gives 00000001.
        // addCredentialRetryRequest passes the retry count, so the first header uses 1.
        val nc = String.format("%08d", nonceCount) // nc: リクエスト回数

        val uuid = UUID.randomUUID().toString()
        // A fresh random value of 32 hex digits for every header.
        val cnonce = uuid.replace("-", "")
        // parseWwwAuthenticate captures only quoted parameters, so a parameter the server sent
        // unquoted is absent from this map.
        val wwwAuthenticateMap = parseWwwAuthenticate(serverAuth) // Server Digest認証情報をMapに
        val realm = wwwAuthenticateMap["realm"]
        val nonce = wwwAuthenticateMap["nonce"]
        val qop = wwwAuthenticateMap["qop"]

        // The user name is fixed; only the password comes from the credential.
        val userName = "admin" // ユーザー名
        val userInfo = "$userName:$realm:$password" // ユーザー情報

        val ha1 = md5(userInfo) // ユーザー情報のハッシュ値を求める
        val ha2 = md5("$method:$uri") // メソッドとURIを連結してハッシュを求める

        // Joins HA1, nonce, nc, cnonce, qop and HA2 with colons in that order. The printer
        // recomputes the same value to check the password.
        val response = md5("$ha1:$nonce:$nc:$cnonce:$qop:$ha2") // レスポンスのハッシュ値を求める

        val algorithm = wwwAuthenticateMap["algorithm"]
        val opaque = wwwAuthenticateMap["opaque"]

        // algorithm, nc and qop are written without quotes and the other values inside quotes. uri
        // must match the one hashed into ha2.
        val clientAuth = String.format(
            "Digest username=\"%s\", realm=\"%s\", nonce=\"%s\", uri=\"%s\", algorithm=%s, cnonce=\"%s\", nc=%s, qop=%s, response=\"%s\", opaque=\"%s\"",
            userName,
            realm,
            nonce,
            uri,
            algorithm,
            cnonce,
            nc,
            qop,
            response,
            opaque
        )

        return clientAuth
    }

    /**
     * Collects name="value" pairs after an optional leading "Digest ". Values cannot contain a
     * quote, and a repeated name keeps its last value. For example, realm="p", nonce="abc" gives
     * {realm=p, nonce=abc}.
     */
    fun parseWwwAuthenticate(header: String): Map<String, String> {
        val regex = """(\w+)="([^"]+)"""".toRegex()
        return regex.findAll(header.removePrefix("Digest "))
            .associate { it.destructured.let { (k, v) -> k to v } }
    }

    /**
     * Returns 32 lowercase hex digits. Each byte, negative ones included, is formatted as two
     * unsigned digits, so no sign appears.
     */
    private fun md5(input: String): String {
        val md = MessageDigest.getInstance("MD5")
        // Kotlin's toByteArray encodes as UTF-8, so non-ASCII passwords are hashed as their UTF-8
        // bytes.
        val digest = md.digest(input.toByteArray())
        return digest.joinToString("") { "%02x".format(it) }
    }

    /**
     * Returns false when the delegate has been collected; otherwise it returns the delegate's
     * answer.
     */
    override fun releaseRawPort(): Boolean {
        return rawPortDelegate.get()?.releaseRawPort() ?: false
    }

    override fun suspendRawPort(): Boolean {
        return rawPortDelegate.get()?.suspendRawPort() ?: false
    }

    /**
     * Must be called before httpRequest, onProgress or either port method. A later call replaces
     * the previous reference.
     */
    fun setDelegate(delegate: IRawPortNetworkLock) {
        this.rawPortDelegate = WeakReference(delegate)
    }

}

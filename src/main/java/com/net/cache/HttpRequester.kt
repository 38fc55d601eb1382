/*
 * Builds OkHttp requests from settings filled in through a lambda, runs them synchronously and
 * hands the body text or the exception to callbacks. request creates a RequestConfig, applies the
 * caller's block and passes it to doRequest. doRequest chooses a GET with a query string, a form
 * POST or a JSON POST, and creates one shared client on first use. A positive cacheTime travels as
 * a CacheTime header, which CacheInterceptor uses to serve or store a file in the client's cache
 * directory. A file is stored only when the body decrypts to JSON whose servers array is
 * non-empty.
 */
package com.net.cache

import android.content.Context
import android.os.Environment
import com.a.d.DesCipher
import java.io.File
import java.net.URL
import java.net.URLEncoder
import java.nio.charset.Charset
import java.util.concurrent.TimeUnit
import okhttp3.Cache
import okhttp3.FormBody
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import okhttp3.ResponseBody
import okio.Buffer
import okio.ByteString
import org.json.JSONObject

object HttpRequester {

    /**
     * Built on the first doRequest and reused by every later call; CacheInterceptor reads its
     * cache directory through this field.
     */
    private var client: OkHttpClient? = null

    enum class HttpMethod {
        GET, POST, JSON
    }

    /**
     * params feed the GET query string or the POST form and are ignored for JSON; body is sent
     * only for JSON.
     */
    class RequestConfig {
        var url: String? = null
        var headers: Map<String, String>? = null
        var params: Map<String, String>? = null
        var method: HttpMethod = HttpMethod.GET
        var body: String = "{}"
        /**
         * Milliseconds, because the interceptor adds it to a saved currentTimeMillis value; zero
         * or negative turns caching off.
         */
        var cacheTime = -1
        var successCallback: (String?) -> Unit = {}
        var errorCallback: (Throwable) -> Unit = {}
    }

    @Suppress("unused")
    private fun String.encode(): String {
        return try {
            URLEncoder.encode(this, "UTF-8")
        } catch (e: Exception) {
            e.printStackTrace()
            this
        }
    }

    @Suppress("unused")
    private fun String.buildUrl(params: Map<String, String>?): String {
        try {
            val urlObj = URL(this)
            val sb = StringBuilder()
            sb.append(urlObj.protocol).append("://").append(urlObj.host)
            val port = urlObj.port
            // URL.port is -1 when the URL names no port, so default ports are left out.
            if (port > 0) {
                sb.append(":").append(port)
            }
            if (urlObj.path != null) {
                if (urlObj.path.indexOf("/") != 0) {
                    sb.append("/")
                }
                sb.append(urlObj.path)
            }
            var hasQuery = false
            val query = urlObj.query
            if (!query.isNullOrEmpty()) {
                sb.append("?").append(query)
                hasQuery = true
            }
            if (!params.isNullOrEmpty()) {
                for ((key, value) in params) {
                    if (value.trim().isEmpty()) {
                        continue
                    }
                    if (hasQuery) {
                        sb.append("&")
                    } else {
                        sb.append("?")
                        hasQuery = true
                    }
                    sb.append(key.encode()).append("=").append(value.encode())
                }
            }
            return sb.toString()
        } catch (e: Exception) {
            // A malformed URL returns the input unchanged, so params are not appended.
            e.printStackTrace()
            return this
        }
    }

    private fun doRequest(context: Context, c: RequestConfig) {
        if (c.url.isNullOrEmpty()) {
            // An empty url is reported through errorCallback and no request is built.
            c.errorCallback(NullPointerException("url is null"))
            return
        }
        val requestBuilder = Request.Builder()
        c.headers?.forEach { (key, value) ->
            requestBuilder.addHeader(key, value)
        }
        if (c.cacheTime > 0) {
            // The interceptor treats a missing header as "no caching"; the header stays on the
            // request sent to the server.
            requestBuilder.addHeader("CacheTime", c.cacheTime.toString())
        }
        when (c.method) {
            HttpMethod.GET -> {
                // Only GET runs buildUrl; POST and JSON use the url exactly as given.
                requestBuilder.url(c.url!!.buildUrl(c.params)).get()
            }

            HttpMethod.POST -> {
                val formBuilder = FormBody.Builder()
                c.params?.forEach { (key, value) ->
                    formBuilder.add(key, value)
                }
                requestBuilder.url(c.url!!)
                requestBuilder.post(formBuilder.build())
            }

            HttpMethod.JSON -> {
                requestBuilder.url(c.url!!)
                val mediaType = MediaType.parse("application/json; charset=utf-8")
                val body = RequestBody.create(mediaType, c.body)
                requestBuilder.post(body)
            }
        }
        // The lock keeps concurrent first calls from building two clients; the context picks the
        // cache folder only on that first call.
        synchronized(this) {
            if (client == null) {
                val builder = OkHttpClient.Builder().apply {
                    retryOnConnectionFailure(true)
                    connectTimeout(15, TimeUnit.SECONDS)
                    addInterceptor(CacheInterceptor())

                    val cache = if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()) {
                        val file = File("${context.externalCacheDir.path}${File.separator}http")
                        Cache(file, Long.MAX_VALUE)
                    } else {
                        val file = File("${context.cacheDir.path}${File.separator}http")
                        Cache(file, Long.MAX_VALUE)
                    }
                    cache(cache)
                }
                this.client = builder.build()
            }
        }

        val call = client?.newCall(requestBuilder.build())
        try {
            // execute blocks until the response arrives; the status code is not checked, so any
            // body goes to successCallback, or null when there is none. Exceptions thrown by
            // execute or by successCallback both reach errorCallback.
            c.successCallback.invoke(call?.execute()?.body()?.run { string() })
        } catch (e: Exception) {
            c.errorCallback.invoke(e)
        }
    }

    private class CacheInterceptor : Interceptor {
        /**
         * Builds a synthetic 200 text/html response, used both for file hits and for freshly
         * fetched bodies, so callers see 200 whenever caching is on.
         */
        private fun cachedResponse(request: Request, responseStr: String): Response = Response.Builder()
            .removeHeader("Pragma")
            .body(ResponseBody.create(MediaType.parse("text/html; charset=utf-8"), responseStr))
            .request(request)
            .protocol(Protocol.HTTP_1_1)
            .code(200).message("")
            .build()

        override fun intercept(chain: Interceptor.Chain): Response {
            val request = chain.request()
            val cacheTimeStr = request.header("CacheTime")
            val cacheTime = cacheTimeStr?.toLongOrNull()
            // Missing, non-numeric or non-positive values pass the request straight through.
            if (cacheTime == null || cacheTime <= 0) {
                return chain.proceed(request)
            }

            // Cache file name: md5 of the url, plus the body for POST requests
            fun getFilename(request: Request): String? {
                var contents = request.url().toString()
                // The POST body is added so that the same url with different form or JSON bodies
                // maps to different files.
                if (request.method().toLowerCase() == "post") {
                    val body = request.body()
                    if (null != body) {
                        val buffer = Buffer()
                        body.writeTo(buffer)
                        contents += buffer.readString(Charset.forName("UTF-8"))
                    }
                }

                return ByteString.encodeUtf8(contents)
                    .md5().hex()
            }

            // First line holds the save time in millis, the following lines the cached body
            fun loadFileBlock(file: File, request: Request): Response? {
                if (file.exists()) {
                    val data = file.readLines(Charset.forName("UTF-8"))
                    if (data.isNotEmpty()) {
                        val time = data[0].toLongOrNull()
                        if (time != null && time + cacheTime > System.currentTimeMillis()) {
                            var filedata = ""
                            for (idx in 0 until data.size) {
                                if (idx != 0) {
                                    if (idx > 1) filedata += "\n"
                                    filedata += data[idx]
                                }
                            }
                            return cachedResponse(request, filedata)
                        }
                    }
                }
                return null
            }

            val filename = getFilename(request)
            // The same folder OkHttp's Cache uses; if it is unavailable the request falls through
            // to the plain proceed at the end.
            val dirs = client?.cache()?.directory()
            dirs?.apply {
                mkdirs()
                val file = File("$absolutePath${File.separator}$filename")
                // A fresh file hit returns without touching the network.
                loadFileBlock(file, request)?.let { return it }
                // The whole body is read into a string, and the real response's status and headers
                // are discarded.
                val result = chain.proceed(request).body()?.string()
                result?.let {
                    var serverCount = -1
                    try {
                        // Any decrypt or parse failure leaves serverCount at -1, so nothing is
                        // written, but the fetched text is still returned.
                        serverCount = JSONObject(DesCipher.INSTANCE.decrypt(it)).getJSONArray("servers").length()
                    } catch (e: Exception) {

                    }
                    if (serverCount > 0) {
                        // Serializes file writes between interceptor calls.
                        synchronized(HttpRequester::class.java) {
                            // Registers the file for deletion when the VM exits normally.
                            file.deleteOnExit()
                            // Writes the layout loadFileBlock reads: timestamp, CRLF, then the
                            // body.
                            file.writeText(System.currentTimeMillis().toString())
                            file.appendText("\r\n")
                            file.appendText(result)
                        }
                    }
                }
                // A null body becomes an empty 200 response.
                return cachedResponse(request, result ?: "")
            }

            return chain.proceed(request)
        }
    }

    /**
     * 请求使用案例，（context， lambda）
     * ```
     * request(context) {
     *
     *      url = "http://api.example/test"
     *      headers = mapOf("key" to "value")
     *      params = mapOf("key" to "value")
     *      method = HttpMethod.POST
     *      body = "{\"key\":\"value\"}"
     *      successCallback = {
     *          //todo
     *      }
     *      errorCallback = {
     *          //todo
     *      }
     * }
     *
     * request(context, {
     *
     *      url = "http://api.example/test"
     *      headers = mapOf("key" to "value")
     *      params = mapOf("key" to "value")
     *      method = HttpMethod.JSON
     *      body = "{\"key\":\"value\"}"
     *      successCallback = {
     *          //todo
     *      }
     *      errorCallback = {
     *          //todo
     *      }
     * })
     *
     * request(context) {
     *
     *      url = "http://api.example/test"
     *      headers = mapOf("key" to "value")
     *      params = mapOf("key" to "value")
     *      method = HttpMethod.GET
     *      body = "{\"key\":\"value\"}"
     *      successCallback = {
     *          //todo
     *      }
     *      errorCallback = {
     *          //todo
     *      }
     * }
     * ```
     */
    fun request(context: Context, init: RequestConfig.() -> Unit) {
        // Runs on the calling thread and blocks until the request finishes, so it belongs off the
        // Android main thread.
        RequestConfig().also(init).also {
            doRequest(context, it)
        }
    }
}

/*
 * Exposes native functions to WebView JavaScript: getters report the device id, native status and
 * rescue mode, and httpRequest performs HTTP calls for the page through WebRequestHelper. Each
 * request passes a page-token check and an http/https scheme check and gets merged headers. It
 * returns a JSON string with ok true and the response fields, or ok false with an error text.
 */
package com.cms.merchant.webview

import android.content.Context
import android.net.Uri
import android.util.Log
import android.webkit.JavascriptInterface
import app.channel.WebRequestHelper
import org.json.JSONObject
import java.nio.charset.Charset

class NativeHttpBridge(
    context: Context,
    private val userAgent: String,
    private val rescueActiveProvider: () -> Boolean,
    private val pageTokenProvider: () -> String,
    private val deviceIdAllowedProvider: () -> Boolean
) {
    private val appContext = context.applicationContext
    /**
     * The device id is fetched from DeviceIdManager only on the first allowed call and reused
     * after that; denied calls return an empty string without fetching it.
     */
    private val deviceIdLazy = lazy { DeviceIdManager.get(appContext) }

    @JavascriptInterface
    fun getDeviceId(): String = if (deviceIdAllowedProvider()) deviceIdLazy.value else ""

    @JavascriptInterface
    fun isNativeApp(): String = "true"

    @JavascriptInterface
    fun isRescueNetworking(): String = if (rescueActiveProvider()) "1" else "0"

    @JavascriptInterface
    fun httpRequest(
        url: String,
        method: String,
        body: String?,
        headersJson: String?,
        token: String?,
        rescue: String?
    ): String {
        // Only pages holding the current page token may use the bridge.
        val required = pageTokenProvider()
        // An empty required token denies every call, so a page sending an empty token never
        // matches.
        if (required.isEmpty() || token != required) return errorJson("token_denied")

        val parsed = Uri.parse(url.trim())
        val scheme = parsed.scheme?.lowercase().orEmpty()
        if (scheme != "https" && scheme != "http") return errorJson("scheme_denied")

        val incoming = buildMap {
            if (!headersJson.isNullOrBlank()) {
                // Malformed header JSON is ignored here, so the request goes out without page
                // headers.
                runCatching {
                    val json = JSONObject(headersJson)
                    json.keys().forEach { key -> put(key, json.optString(key, "")) }
                }
            }
        }
        // The map is copied so the default User-Agent can be added; the match is case-insensitive,
        // so a page key like "user-agent" also blocks the default.
        val headers = LinkedHashMap(incoming)
        // The page's own User-Agent header wins over the default one.
        if (userAgent.isNotBlank() && headers.keys.none { it.equals("User-Agent", true) }) {
            headers["User-Agent"] = userAgent
        }

        val started = System.currentTimeMillis()
        return try {
            val result = WebRequestHelper.executeRequest(
                appContext,
                url,
                method,
                body,
                headers,
                true,
                rescue == "1"
            )
            Log.i(TAG, "bridge ${method.uppercase()} ${url.take(120)} -> ${result.status} in ${System.currentTimeMillis() - started}ms")
            JSONObject().apply {
                put("ok", true)
                put("status", result.status)
                put("statusText", result.statusText)
                put("contentType", result.contentType)
                // Decodes with the response charset, falling back to UTF-8 when the name is null,
                // unknown or unsupported.
                put("body", result.body.toString(runCatching { Charset.forName(result.charset) }.getOrDefault(Charsets.UTF_8)))
                put("headers", JSONObject().apply {
                    result.headers.forEach { (key, value) -> put(key, value) }
                })
            }.toString()
        } catch (error: Exception) {
            // Produces text such as "IOException: timeout", with the message cut to 120
            // characters; a null message leaves only the class name.
            val detail = "${error.javaClass.simpleName}${error.message?.let { ": ${it.take(120)}" }.orEmpty()}"
            Log.w(TAG, "bridge failed ${url.take(120)} $detail after ${System.currentTimeMillis() - started}ms")
            errorJson(detail)
        }
    }

    companion object {
        private const val TAG = "CmsApkBridge"

        @JvmStatic
        fun errorJson(message: String): String =
            JSONObject().put("ok", false).put("error", message).toString()
    }
}

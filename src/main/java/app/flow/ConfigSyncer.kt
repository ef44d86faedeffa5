/*
 * Fetches the publisher's SDK config over HTTP, checks that it parses, and stores it in the cache
 * with its max-age and the save time. The network work runs on the IO dispatcher, where a non-2xx
 * status, a blank body or a thrown exception all become a null result. A null result or a parse
 * failure schedules a retry and leaves the cache untouched, so only bodies that parsed are saved.
 * The exposed flow is built from the same cache.
 */
package app.flow

import android.content.Context

import app.config.ConfigCache
import app.config.ConfigFlow
import app.net.ApiClient
import app.net.ConfigFetchResult
import app.net.RetryScheduler

import analytics.format.parseMaxAge
import analytics.model.ConfigParser

import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Request

import org.json.JSONObject
import org.prebid.mobile.LogUtil

class ConfigSyncer(
    val api: ApiClient,
    val cache: ConfigCache
) {

    val flow = MappedFlow(
        ConfigFlow(cache).configs()
    )

    suspend fun fetchConfig(
        publisherName: String,
        context: Context
    ) {
        // The query carries the app package name, the device country (or "US" when the locale has
        // none) and a fixed "mobile".
        val params = mapOf(
            "dn" to context.packageName,
            "cc" to (Locale.getDefault().country.takeIf {
                it.isNotEmpty()
            } ?: "US"),
            "ugd" to "mobile"
        )

        val result = withContext(Dispatchers.IO) {
            var baseUrl = api.baseUrl
            // Adds the separator before the supply path is joined, so a base of "api" becomes
            // "api/" rather than running into "adservingview".
            if (!baseUrl.endsWith("/")) {
                baseUrl += '/'
            }
            val urlBuilder = (baseUrl + "adservingview/supply/" + publisherName).toHttpUrl().newBuilder()
            for ((name, value) in params) {
                urlBuilder.addQueryParameter(name, value)
            }
            val request = Request.Builder()
                .url(urlBuilder.build())
                .get()
                .build()

            try {
                // use closes the response on every branch, including the early null returns.
                api.client.newCall(request).execute().use { response ->
                    if (!response.isSuccessful) {
                        LogUtil.error(
                            "ConfigApi",
                            "Config fetch failed: HTTP ${response.code}"
                        )
                        null
                    } else {
                        val raw = response.body?.string()
                        if (raw.isNullOrBlank()) {
                            LogUtil.error("ConfigApi", "Config fetch returned an empty body")
                            null
                        } else {
                            // Passes the Cache-Control header to the max-age parser, or null when
                            // the response lacks that header.
                            ConfigFetchResult(
                                rawJson = raw,
                                configExpirySec = parseMaxAge(
                                    response.header("Cache-Control")
                                )
                            )
                        }
                    }
                }
            } catch (e: Exception) {
                LogUtil.error("ConfigApi", "Config fetch error: ${e.message}")
                null
            }
        }

        if (result == null) {
            LogUtil.error("ConfigSyncer", "config call failed; scheduling retry in 2 min")
            // The retry delay is in seconds: 2 * 60 = 120, which matches the two minutes in the
            // log.
            RetryScheduler.schedule(
                context,
                2 * 60L
            )
            return
        }

        try {
            // The parse is only a check, since its result is discarded and a throw here keeps the
            // bad body out of the cache.
            ConfigParser.parse(JSONObject(result.rawJson), 0L, 0L)
        } catch (e: Exception) {
            LogUtil.error(
                "ConfigSyncer",
                "Server returned malformed config; scheduling retry in 2 min: ${e.message}"
            )
            RetryScheduler.schedule(
                context,
                2 * 60L
            )
            return
        }

        LogUtil.debug("ConfigSyncer", "config fetch from server is successful")
        // The save time is in wall-clock milliseconds, while the expiry stays in seconds as parsed.
        cache.saveConfig(
            result.rawJson,
            result.configExpirySec,
            System.currentTimeMillis()
        )
    }
}

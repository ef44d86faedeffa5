/*
 * Builds one analytics pixel URL per event and sends it in the background. Parameters are layered
 * into one map, so later writes replace earlier keys. Sending needs
 * AnalyticsState.httpClientHolder and must pass the PE sampling threshold. The GET runs on the IO
 * dispatcher in AnalyticsState.scope with up to three attempts, so track returns without waiting.
 */
package analytics.tracking

import android.net.Uri
import analytics.format.formatSizes
import analytics.service.AnalyticsState
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.Request
import org.prebid.mobile.AdSize
import org.prebid.mobile.LogUtil

/**
 * Fires analytics event pixels.
 */
class EventTracker internal constructor(
    internal val config: AnalyticsConfig
) {

    fun track(
        eventName: String,
        adUnit: String,
        crId: String,
        adSizes: List<AdSize>? = null,
        eventSpecificParams: Map<String, String> = emptyMap()
    ) {
        val sdkConfig = config.config

        // Build param map
        val params = mutableMapOf<String, String>()

        if (sdkConfig != null) {
            params["cid"]       = sdkConfig.customerId
            params["pid"]       = sdkConfig.partnerId
            params["dn"]        = sdkConfig.domainName
            params["cc"]        = sdkConfig.countryCode
            params["sdkversion"] = "0.1.0-alpha.3"
            params["ugd"]       = "3"
            params["dtype_id"]  = "3"
            params["itype"]     = "MOBILE_SDK"
        }

        // Extras go in first, so event, supcrid and crid overwrite same-named extras.
        params.putAll(eventSpecificParams)
        params["event"]  = eventName
        params["supcrid"] = adUnit
        params["crid"]   = crId

        // Null and empty size lists both leave szs out.
        if (!adSizes.isNullOrEmpty()) {
            params["szs"] = adSizes.formatSizes()
        }

        // Inject shared default params
        params.putAll(AnalyticsConfig.defaultParams)

        // Re-apply event so the default params cannot override it
        params["event"] = eventName

        // Per-event unique id
        params["commit_id"] = UUID.randomUUID().toString()

        // Base URL for project events
        val baseUrl = sdkConfig?.projectEventUrl ?: ""
        // Like commit_id, lper is written after the defaults, so neither can be replaced by them;
        // lper is absent without an SDK config.
        if (sdkConfig != null) {
            params["lper"] = sdkConfig.projectEventPercentage.toString()
        }

        val logCode = "PE"

        // The holder is captured here, so the launched request keeps using it even if
        // AnalyticsState.httpClientHolder changes later.
        val httpClientHolder = AnalyticsState.httpClientHolder ?: run {
            LogUtil.debug("AnalyticsSDK", "Analytics SDK not initialised, dropping event: $eventName")
            return
        }

        // Sampling check: fire only when the random draw is within the threshold
        val threshold = AnalyticsState.sampleThresholds[logCode] ?: 0
        // The draw covers 0 to 100 inclusive, which is 101 values. With threshold 30 the event
        // fires for 31 of them, and with no PE entry only a draw of 0 fires.
        val rand = (0..100).random()
        if (rand > threshold) {
            LogUtil.debug("AnalyticsSDK", "Sampling: skipping event $eventName (random=$rand, threshold=$threshold)")
            return
        }

        // Build final URL with all params as query parameters
        val uriBuilder = Uri.parse(baseUrl).buildUpon()
        // mutableMapOf keeps insertion order, so query parameters appear in the order their keys
        // were first added; appendQueryParameter encodes each key and value.
        for ((k, v) in params) {
            uriBuilder.appendQueryParameter(k, v)
        }
        val finalUrl = uriBuilder.toString()

        AnalyticsState.scope.launch {
            withContext(Dispatchers.IO) {
                var attempt = 0
                while (attempt < 3) {
                    attempt++
                    try {
                        val request = Request.Builder().url(finalUrl).get().build()
                        val response = httpClientHolder.client.newCall(request).execute()
                        val code = response.code
                        // Closed right after reading the code, since the body is never used.
                        response.close()
                        when {
                            code in 200..299 -> {
                                LogUtil.debug("AnalyticsEventService", "Event sent: $finalUrl → $code")
                                return@withContext
                            }
                            // 4xx responses stop without retrying; other codes and thrown
                            // exceptions fall through to the retry delay.
                            code in 400..499 -> {
                                LogUtil.error("AnalyticsEventService", "Client error $code, dropping: $finalUrl")
                                return@withContext
                            }
                            else -> LogUtil.error("AnalyticsEventService", "Server error $code for: $finalUrl")
                        }
                    } catch (e: Exception) {
                        LogUtil.error("AnalyticsEventService", "Network error for $finalUrl: ${e.message}")
                    }
                    // Backoff grows linearly: 500 ms after attempt 1, 1000 ms after attempt 2,
                    // none after the last.
                    if (attempt < 3) delay(500L * attempt)
                }
                // Reached only when all three attempts ended without a 2xx or 4xx response.
                LogUtil.error("AnalyticsEventService", "Giving up after 3 attempts: $finalUrl")
            }
        }
    }
}

/*
 * Checks individual rules directly on the SDK's internal classes rather than through
 * MediaNetAdSDK.init. Covered are max-age parsing, ConfigParser, ConfigSyncer's handling of blank
 * and failed configs, crid choice in AdSdkManager.findCrId, and how EventTracker builds, gates and
 * retries pixels. FakeServers is the network. The tracker tests set the global AnalyticsState
 * themselves, as InitCollectLambda does on a real start.
 */
package net.almenex.adsdk

import analytics.format.parseMaxAge
import analytics.model.ConfigParser
import analytics.service.AnalyticsState
import analytics.service.HttpClientHolder
import analytics.tracking.AnalyticsConfig
import analytics.tracking.EventTracker
import androidx.work.WorkManager
import app.config.ConfigCache
import app.core.AdSdkManager
import app.flow.ConfigSyncer
import app.net.ApiClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import net.almenex.adsdk.network.SDKConfigSyncWorker
import okhttp3.mockwebserver.MockResponse
import java.util.concurrent.ConcurrentLinkedDeque
import org.json.JSONException
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.prebid.mobile.AdSize
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RulesTest : ServerTest() {

    /**
     * A fixed expiry of 1000 and a timestamp of 42 let the assertions show these two fields come
     * from the caller, not from the JSON.
     */
    private fun parse(json: String) = ConfigParser.parse(JSONObject(json), 1000L, 42L)

    @Test
    fun maxAgeIsReadOrDefaultsToOneDay() {
        // max-age is found after another directive; a missing value, a non-numeric value or no
        // header at all each give 86400 seconds.
        assertEquals(300L, parseMaxAge("no-cache, max-age=300"))
        assertEquals(86400L, parseMaxAge("public, max-age"))
        assertEquals(86400L, parseMaxAge("max-age=soon"))
        assertEquals(86400L, parseMaxAge(null))
    }

    @Test
    fun parserReadsEveryFieldAndRejectsAMissingOne() {
        val config = parse(servers.configJson())
        assertEquals("cust-1", config.customerId)
        assertEquals(3000L, config.auctionTimeOutMillis)
        assertEquals(1000L, config.configExpiryMillis)
        assertEquals(42L, config.timeStamp)
        assertEquals("banner 300x250", config.crids[1].name)
        // crid-inter has no "name" key; isNull is true for an absent key, so the parser yields
        // null.
        assertNull(config.crids[2].name)
        assertEquals("inter-unit", config.crids[2].division)

        // Removing any required key makes its getter throw; here getBoolean("killSwitch") does.
        val missing = JSONObject(servers.configJson()).apply { remove("killSwitch") }.toString()
        assertThrows(JSONException::class.java) { parse(missing) }
    }

    @Test
    fun blankCustomerIdIsFilteredToNull() = runBlocking {
        val cache = ConfigCache(context)
        val syncer = ConfigSyncer(ApiClient(), cache)
        // A customerId of only whitespace counts as no config, so the flow emits null. After a
        // valid config is saved, the next collection emits it.
        cache.saveConfig(servers.configJson(customerId = " "), 60, 0)
        assertNull(syncer.flow.first())
        cache.saveConfig(servers.configJson(customerId = "cust-1"), 60, 0)
        assertEquals("cust-1", syncer.flow.first()?.customerId)
    }

    @Test
    fun badFetchesAreNotCachedAndEachSchedulesARetry() = runBlocking {
        val syncer = ConfigSyncer(ApiClient(), ConfigCache(context))
        // Four failure kinds: an HTTP error, a blank body, JSON the parser rejects for missing
        // keys, and text that is not JSON.
        val bad = listOf(
            MockResponse().setResponseCode(500),
            MockResponse().setBody(" "),
            MockResponse().setBody("""{"customerId":"cust-1"}"""),
            MockResponse().setBody("not json"),
        )
        for (response in bad) {
            servers.configs["pub"] = response
            syncer.fetchConfig("pub", context)
        }
        // None of the four responses is cached, and each schedules exactly one retry, so four work
        // requests are expected.
        assertNull(ConfigCache(context).loadConfig())
        val retries = WorkManager.getInstance(context).getWorkInfosByTag(SDKConfigSyncWorker::class.java.name).get()
        assertEquals(4, retries.size)
    }

    @Test
    fun crIdIsChosenByAdUnitThenSize() {
        val manager = AdSdkManager(ConfigSyncer(ApiClient(), ConfigCache(context)), EventTracker(AnalyticsConfig()), CoroutineScope(Dispatchers.Main))
        // With no config at all, the result is an empty crid.
        assertEquals("", manager.findCrId("banner-unit", AdSize(320, 50)))

        manager.sdkConfig = parse(servers.configJson())
        // An unknown unit also gives "". A unit with a single crid gets it whatever the size. For
        // banner-unit the exact size decides; an unmatched size or a null size gives crid-300, not
        // crid-320.
        assertEquals("", manager.findCrId("no-such-unit", AdSize(320, 50)))
        assertEquals("crid-inter", manager.findCrId("inter-unit", AdSize(320, 50)))
        assertEquals("crid-320", manager.findCrId("banner-unit", AdSize(320, 50)))
        assertEquals("crid-300", manager.findCrId("banner-unit", AdSize(300, 250)))
        assertEquals("crid-300", manager.findCrId("banner-unit", AdSize(728, 90)))
        assertEquals("crid-300", manager.findCrId("banner-unit", null))
    }

    /**
     * Mirrors InitCollectLambda: a fresh client holder and a PE threshold of 100, so every
     * sampling draw passes.
     */
    private fun tracker(): EventTracker {
        AnalyticsState.httpClientHolder = HttpClientHolder()
        AnalyticsState.sampleThresholds = mapOf("PE" to 100)
        return EventTracker(AnalyticsConfig().apply { config = parse(servers.configJson()) })
    }

    @Test
    fun pixelQueryLayersConfigEventAndDefaults() {
        // The extras try to override event, crid, logid and lper. The expected map shows the
        // tracker's own values win for those, while "error" is passed through.
        val extras = mapOf("event" to "X", "crid" to "X", "logid" to "mine", "lper" to "1", "error" to "oops")
        tracker().track("GAM_ERROR", "banner-unit", "crid-320", listOf(AdSize(320, 50)), extras)
        waitFor("pixel") { servers.to("/pixel").isNotEmpty() }

        val url = servers.to("/pixel").single().url
        val expected = mapOf(
            "cid" to "cust-1", "pid" to "partner-1", "dn" to "news.example", "cc" to "IN",
            "sdkversion" to "0.1.0-alpha.3", "ugd" to "3", "dtype_id" to "3", "itype" to "MOBILE_SDK",
            "error" to "oops", "event" to "GAM_ERROR", "supcrid" to "banner-unit", "crid" to "crid-320",
            "szs" to "320X50", "logid" to "kfk", "evtid" to "projectevents", "project" to "mobile_sdk", "lper" to "100",
        )
        // Only the listed keys are compared, so any other parameters on the URL do not affect the
        // result.
        assertEquals(expected, expected.keys.associateWith { url.queryParameter(it) })
        // commit_id is checked only for its length.
        assertEquals(36, url.queryParameter("commit_id")!!.length)
    }

    @Test
    fun pixelsNeedAnHttpClientHolderAndASamplingDraw() {
        val tracker = tracker()
        // A missing client holder drops the pixel, and so does a threshold of -1. Only the last
        // track call, with both set, is expected at the server.
        AnalyticsState.httpClientHolder = null
        tracker.track("NO_CLIENT_HOLDER", "u", "c")
        AnalyticsState.httpClientHolder = HttpClientHolder()
        AnalyticsState.sampleThresholds = mapOf("PE" to -1)
        tracker.track("SAMPLED_OUT", "u", "c")
        AnalyticsState.sampleThresholds = mapOf("PE" to 100)
        tracker.track("SENT", "u", "c")
        waitFor("pixel") { servers.to("/pixel").isNotEmpty() }

        assertEquals(listOf("SENT"), servers.to("/pixel").map { it.url.queryParameter("event") })
    }

    @Test
    fun pixelsRetryServerErrorsUpToThreeTimesAndStopOnClientErrors() {
        val tracker = tracker()
        // The fake pops one code per try for each event. FAILING stops after three server errors,
        // leaving its 200 unused. REJECTED stops at the 404, and RECOVERS stops at the 200 on its
        // second try.
        servers.pixelCodes["FAILING"] = ConcurrentLinkedDeque(listOf(500, 503, 502, 200))
        servers.pixelCodes["REJECTED"] = ConcurrentLinkedDeque(listOf(404, 500))
        servers.pixelCodes["RECOVERS"] = ConcurrentLinkedDeque(listOf(503, 200, 500))
        for (event in listOf("FAILING", "REJECTED", "RECOVERS")) tracker.track(event, "u", "c")
        waitFor("three tries") { servers.pixels("FAILING").size == 3 }
        // Allows time for any later retry to arrive, so the counts prove no extra tries were made.
        Thread.sleep(1700)

        assertEquals(listOf(3, 1, 2), listOf("FAILING", "REJECTED", "RECOVERS").map { servers.pixels(it).size })
    }
}

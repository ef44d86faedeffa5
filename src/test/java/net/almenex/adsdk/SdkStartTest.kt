/*
 * Starts the SDK end to end through MediaNetAdSDK.init against FakeServers and checks each way a
 * start can go. Covered are the first fetch and caching, a failing rendering-SDK start seen by
 * both init forms, a fresh cached config used without a fetch, and an expired one used and
 * refetched. It also covers a failed fetch leading to a WorkManager retry that completes the
 * start, and the error log for a failed fetch.
 */
package net.almenex.adsdk

import android.util.Log
import androidx.work.NetworkType
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.WorkManagerTestInitHelper
import app.config.ConfigCache
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import net.almenex.adsdk.network.SDKConfigSyncWorker
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class SdkStartTest : ServerTest() {

    /**
     * WorkManager tags each request with its worker class name, so this lists every scheduled
     * config retry.
     */
    private fun retries(): List<WorkInfo> =
        WorkManager.getInstance(context).getWorkInfosByTag(SDKConfigSyncWorker::class.java.name).get()

    @Test
    fun firstStartFetchesCachesAndStartsTheRenderingSdk() {
        // A max-age of 300 seconds is expected in the cache as an expiry of 300_000 ms.
        servers.serveConfig("pub", maxAge = 300)

        val listener = startSdk("pub")

        assertTrue(listener.completed)
        val fetch = servers.to("/adservingview/supply/pub").single().url
        assertEquals("net.almenex.adsdk", fetch.queryParameter("dn"))
        // Falls back to "US" when the default locale has no country.
        assertEquals(Locale.getDefault().country.ifEmpty { "US" }, fetch.queryParameter("cc"))
        assertEquals("mobile", fetch.queryParameter("ugd"))
        val cached = ConfigCache(context)
        assertEquals("cust-1", cached.loadConfig()!!.customerId)
        assertEquals(300_000L, cached.prefs.getLong("config_expiry_ms", 0))
        // Start makes exactly one request to the bid URL, a GET, and no bid POST.
        assertEquals("GET", servers.to("/auction").single().method)
    }

    @Test
    fun failedRenderingSdkStartReachesListenerAndSuspendingInit() {
        // Starting and then shutting down a server gives a URL with nothing listening, so the
        // rendering SDK's start fails.
        val closed = MockWebServer().apply { start(); shutdown() }
        servers.serveConfig("pub", servers.configJson(bidRequestUrl = closed.url("/auction").toString()))

        val listener = startSdk("pub")
        // Suspending init, called after the listener form has failed, also ends with
        // PrebidInitException.
        val suspending = CoroutineScope(Dispatchers.Main).async { MediaNetAdSDK.init(context, "pub") }
        waitFor("suspending init") { suspending.isCompleted }

        assertTrue(listener.error is PrebidInitException)
        assertTrue(suspending.getCompletionExceptionOrNull() is PrebidInitException)
    }

    @Test
    fun suspendingInitReturnsOnceStarted() {
        servers.serveConfig("pub")
        val suspending = CoroutineScope(Dispatchers.Main).async { MediaNetAdSDK.init(context, "pub") }
        waitFor("suspending init") { suspending.isCompleted }
        assertNull(suspending.getCompletionExceptionOrNull())
    }

    @Test
    fun cachedConfigIsUsedWithoutAsking() {
        // Saved now with 3600 seconds to live, so the config is still fresh and no fetch is made.
        ConfigCache(context).saveConfig(servers.configJson(customerId = "cached"), 3600, System.currentTimeMillis())

        assertTrue(startSdk("pub").completed)

        assertEquals("cached", MediaNetAdSDK.manager.sdkConfig!!.customerId)
        assertTrue(servers.to("/adservingview").isEmpty())
    }

    @Test
    fun expiredConfigIsUsedAndFetchedAgain() {
        // Saved 120 s ago with 60 s to live, so it is expired. Start completes with "old", and the
        // refetch then replaces it with "fresh".
        ConfigCache(context).saveConfig(servers.configJson(customerId = "old"), 60, System.currentTimeMillis() - 120_000)
        servers.serveConfig("pub", servers.configJson(customerId = "fresh"))

        assertTrue(startSdk("pub").completed)
        waitFor("fresh config") { MediaNetAdSDK.manager.sdkConfig?.customerId == "fresh" }

        assertEquals(1, servers.to("/adservingview/supply/pub").size)
    }

    @Test
    fun failedFetchSchedulesRetryThatStartsTheSdk() {
        // A 500 on the first fetch leaves nothing cached and no listener callback; only a retry is
        // scheduled.
        servers.configs["pub"] = MockResponse().setResponseCode(500)
        val listener = RecordingInitListener()
        MediaNetAdSDK.init(context, "pub", listener)
        waitFor("retry worker") { retries().isNotEmpty() }

        val retry = retries().single()
        // Expected delay of 120 seconds, held until the network is connected.
        assertEquals(120_000L, retry.initialDelayMillis)
        assertEquals(NetworkType.CONNECTED, retry.constraints.requiredNetworkType)
        assertNull(ConfigCache(context).loadConfig())
        assertTrue(!listener.done)

        servers.serveConfig("pub")
        val driver = WorkManagerTestInitHelper.getTestDriver(context)!!
        // The test driver meets the delay and the constraints, and the synchronous executor then
        // runs the worker. Its fetch, with the config now served, completes the start.
        driver.setInitialDelayMet(retry.id)
        driver.setAllConstraintsMet(retry.id)
        waitFor("start after retry") { listener.done }

        assertTrue(listener.completed)
        assertEquals("cust-1", ConfigCache(context).loadConfig()!!.customerId)
    }

    @Test
    fun prebidLogCallsReachAndroidLog() {
        ShadowLog.clear()
        // "unknown" has no config in FakeServers, so the fetch gets a 404.
        MediaNetAdSDK.init(context, "unknown", RecordingInitListener())
        waitFor("fetch error log") { ShadowLog.getLogsForTag("ConfigApi").isNotEmpty() }

        val log = ShadowLog.getLogsForTag("ConfigApi").first()
        assertEquals(Log.ERROR, log.type)
        assertEquals("Config fetch failed: HTTP 404", log.msg)
    }
}

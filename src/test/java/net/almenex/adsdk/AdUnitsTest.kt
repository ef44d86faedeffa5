/*
 * Drives the SDK's banner, interstitial and rewarded wrappers against FakeServers and checks what
 * an app's listener receives and what goes over the wire. Each test starts the SDK with a served
 * config, loads a unit and turns the main looper with waitFor until a pixel or callback shows up.
 * It then compares the callback names recorded by Calls with the query parameters of the analytics
 * pixels and the JSON of the auction POST. The loopback server answers an auction POST whose
 * configId is empty with 204, so a unit the config has no crid for ends in a failure.
 */
package net.almenex.adsdk

import android.app.Activity
import android.os.Looper
import net.almenex.adsdk.ad.rendering.BannerView
import net.almenex.adsdk.ad.rendering.InterstitialAdUnit
import net.almenex.adsdk.ad.rendering.RewardedAdUnit
import net.almenex.adsdk.base.MediaNetAdException
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.prebid.mobile.AdSize
import org.prebid.mobile.api.exceptions.AdException
import org.prebid.mobile.api.rendering.listeners.BannerViewListener
import org.prebid.mobile.api.rendering.listeners.InterstitialAdUnitListener
import org.prebid.mobile.api.rendering.listeners.RewardedAdUnitListener
import org.prebid.mobile.rendering.interstitial.rewarded.Reward
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.prebid.mobile.api.rendering.BannerView as RenderingBanner
import org.prebid.mobile.api.rendering.InterstitialAdUnit as RenderingInterstitial
import org.prebid.mobile.api.rendering.RewardedAdUnit as RenderingRewarded

/** Records every callback an app's listener gets, by name. */
class Calls : BannerViewListener, InterstitialAdUnitListener, RewardedAdUnitListener {
    /**
     * Callbacks in arrival order. All three listener kinds add the same labels, so one expected
     * list reads the same for every unit type.
     */
    val names = mutableListOf<String>()
    /**
     * Only onAdFailed sets this; refusals() checks its exception type, and it stays null if no
     * failure arrived.
     */
    var error: AdException? = null
    /**
     * Set from onUserEarnedReward, so the rewarded test can compare it with the reward body the
     * fake auction returns.
     */
    var reward: Reward? = null
    override fun onAdLoaded(bannerView: RenderingBanner) { names += "loaded" }
    override fun onAdDisplayed(bannerView: RenderingBanner) { names += "displayed" }
    override fun onAdFailed(bannerView: RenderingBanner, exception: AdException) { names += "failed"; error = exception }
    override fun onAdClicked(bannerView: RenderingBanner) { names += "clicked" }
    override fun onAdClosed(bannerView: RenderingBanner) { names += "closed" }
    override fun onAdLoaded(unit: RenderingInterstitial) { names += "loaded" }
    override fun onAdDisplayed(unit: RenderingInterstitial) { names += "displayed" }
    override fun onAdFailed(unit: RenderingInterstitial, exception: AdException) { names += "failed"; error = exception }
    override fun onAdClicked(unit: RenderingInterstitial) { names += "clicked" }
    override fun onAdClosed(unit: RenderingInterstitial) { names += "closed" }
    override fun onAdLoaded(unit: RenderingRewarded) { names += "loaded" }
    override fun onAdDisplayed(unit: RenderingRewarded) { names += "displayed" }
    override fun onAdFailed(unit: RenderingRewarded, exception: AdException) { names += "failed"; error = exception }
    override fun onAdClicked(unit: RenderingRewarded) { names += "clicked" }
    override fun onAdClosed(unit: RenderingRewarded) { names += "closed" }
    override fun onUserEarnedReward(unit: RenderingRewarded, reward: Reward) { names += "reward"; this.reward = reward }
}

@RunWith(RobolectricTestRunner::class)
class AdUnitsTest : ServerTest() {
    /**
     * A getter, so each read builds and sets up a new Activity; the full-screen units are given
     * one, while banners take the application context.
     */
    private val activity: Activity get() = Robolectric.buildActivity(Activity::class.java).setup().get()

    /**
     * Serves the config under "pub" and requires a completed start before the test goes on; a test
     * can pass other JSON, such as a kill-switch config.
     */
    private fun started(json: String = servers.configJson()) {
        servers.serveConfig("pub", json)
        assertTrue(startSdk("pub").completed)
    }

    /**
     * Skips bodiless requests such as the start-up GET, parses each POST body and picks the one
     * for this crid; single() throws if there is none or more than one.
     */
    private fun bidBody(configId: String) =
        servers.to("/auction").map { it.body }.filter { it.isNotEmpty() }.map(::JSONObject).single { it.getString("configId") == configId }

    @Test
    fun bannerLoadsWithBidPixelAndLoadedPixel() {
        started()
        val banner = BannerView(context, "banner-unit", AdSize(300, 250))
        // 300x250 is added a second time; the expected "320X50|300X250" shows the duplicate is
        // dropped and the extra sizes are listed in the order they were added.
        banner.addAdditionalSize(AdSize(320, 50))
        banner.addAdditionalSize(AdSize(300, 250))
        val calls = Calls()
        banner.setBannerListener(calls)

        banner.loadAd()
        // Waiting on the loaded pixel also turns the main looper, and that runs the load callback
        // the assertion below reads.
        waitFor("loaded pixel") { servers.pixels("AD_LOADED_EVENT").isNotEmpty() }

        assertEquals(listOf("loaded"), calls.names)
        val bid = servers.pixels("BID_REQUEST_TO_SERVER").single()
        assertEquals("banner-unit", bid.queryParameter("supcrid"))
        // The primary size, 300x250, selects crid-300 rather than crid-320.
        assertEquals("crid-300", bid.queryParameter("crid"))
        assertEquals("320X50|300X250", bid.queryParameter("szs"))
        assertEquals("320X50|300X250", servers.pixels("AD_LOADED_EVENT").single().queryParameter("szs"))
        // The auction body writes sizes in lowercase "x" as a JSON array, while the pixels use
        // uppercase "X" joined by "|".
        assertEquals("[\"320x50\",\"300x250\"]", bidBody("crid-300").getJSONArray("sizes").toString())
    }

    @Test
    fun bannerFromLayoutAttributes() {
        started()
        // 320x50 from the attributes selects crid-320, and refreshIntervalSec becomes
        // autoRefreshDelay.
        val attrs = Robolectric.buildAttributeSet()
            .addAttribute(R.attr.adUnitId, "banner-unit")
            .addAttribute(R.attr.adWidth, "320")
            .addAttribute(R.attr.adHeight, "50")
            .addAttribute(R.attr.refreshIntervalSec, "30")
            .build()

        val banner = BannerView(context, attrs)

        assertEquals("banner-unit", banner.adUnitId)
        assertEquals("crid-320", banner.crId)
        assertEquals(30, banner.autoRefreshDelay)
    }

    @Test
    fun interstitialRelaysEveryCallback() {
        started()
        val interstitial = InterstitialAdUnit(activity, "inter-unit")
        val calls = Calls()
        interstitial.setInterstitialAdUnitListener(calls)

        interstitial.loadAd()
        waitFor("loaded pixel") { servers.pixels("AD_LOADED_EVENT").isNotEmpty() }
        // The expected list has displayed followed by closed, even though the test does nothing
        // after show().
        interstitial.show()

        assertEquals(listOf("loaded", "displayed", "closed"), calls.names)
        // The interstitial's auction body carries a minimum size percentage instead of a size
        // list.
        assertEquals("50x50", bidBody("crid-inter").getString("minSizePercentage"))
        val bid = servers.pixels("BID_REQUEST_TO_SERVER").single()
        assertEquals("crid-inter", bid.queryParameter("crid"))
        // An interstitial has no size list, so its bid pixel has no szs parameter.
        assertNull(bid.queryParameter("szs"))
    }

    @Test
    fun rewardedRelaysTheReward() {
        started()
        val rewarded = RewardedAdUnit(activity, "reward-unit")
        val calls = Calls()
        rewarded.setRewardedAdUnitListener(calls)

        rewarded.loadAd()
        waitFor("loaded pixel") { servers.pixels("AD_LOADED_EVENT").isNotEmpty() }
        rewarded.show()

        // The reward comes between displayed and closed, and its values are the ones in
        // FakeServers' auction body.
        assertEquals(listOf("loaded", "displayed", "reward", "closed"), calls.names)
        assertEquals("coins", calls.reward!!.type)
        assertEquals(5, calls.reward!!.count)
        assertEquals("crid-reward", servers.pixels("BID_REQUEST_TO_SERVER").single().queryParameter("crid"))
    }

    @Test
    fun noBidIsRelayedAsFailureWithoutLoadedPixel() {
        started()
        val banner = BannerView(context, "unknown-unit", AdSize(320, 50))
        val calls = Calls()
        banner.setBannerListener(calls)

        banner.loadAd()
        // No loaded pixel is expected here, so the wait is for any callback.
        waitFor("failure") { calls.names.isNotEmpty() }

        assertEquals(listOf("failed"), calls.names)
        assertTrue(servers.pixels("AD_LOADED_EVENT").isEmpty())
    }

    @Test
    fun gamErrorsAreSentWithMessageAndCode() {
        started()
        // Only the banner has a size; 320x50 selects crid-320.
        BannerView(context, "banner-unit", AdSize(320, 50)).sendGAMErrorEvent(3, "no fill")
        InterstitialAdUnit(activity, "inter-unit").sendGAMErrorEvent(4, "timeout")
        RewardedAdUnit(activity, "reward-unit").sendGAMErrorEvent(5, "invalid")
        waitFor("three error pixels") { servers.pixels("GAM_ERROR").size == 3 }

        // Keyed by crid, so three distinct crids are needed for three entries; each value is
        // "<code> <error>".
        val sent = servers.pixels("GAM_ERROR").associate { it.queryParameter("crid") to (it.queryParameter("code") + " " + it.queryParameter("error")) }
        assertEquals(mapOf("crid-320" to "3 no fill", "crid-inter" to "4 timeout", "crid-reward" to "5 invalid"), sent)
    }

    /**
     * Loads one unit of each kind and expects nothing to reach the network. It returns each
     * listener's error, which is null for a unit that never failed, so the callers' type checks
     * fail in that case.
     */
    private fun refusals(): List<AdException?> {
        val calls = listOf(Calls(), Calls(), Calls())
        BannerView(context, "banner-unit", AdSize(320, 50)).apply { setBannerListener(calls[0]) }.loadAd()
        InterstitialAdUnit(activity, "inter-unit").apply { setInterstitialAdUnitListener(calls[1]) }.loadAd()
        RewardedAdUnit(activity, "reward-unit").apply { setRewardedAdUnitListener(calls[2]) }.loadAd()
        // There is no event to wait for here, so the main looper is turned for a fixed number of
        // rounds, about 300 ms of sleeps, before checking.
        repeat(30) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) }
        assertTrue(servers.to("/pixel").isEmpty() && servers.to("/auction").none { it.method == "POST" })
        return calls.map { it.error }
    }

    @Test
    fun loadsAreRefusedWithoutConfigAndUnderKillSwitch() {
        // "nobody" has no entry in FakeServers, so the config fetch gets 404 and the SDK stays
        // without a config.
        MediaNetAdSDK.init(context, "nobody", RecordingInitListener())
        // Waits until the fetch has gone out, so the loads below happen while the config is known
        // to be missing.
        waitFor("config fetch") { servers.to("/adservingview").isNotEmpty() }
        assertTrue(refusals().all { it is MediaNetAdException.ConfigFailureException })

        // Starts again within the same test, this time with the kill switch set, and expects a
        // different exception type.
        started(servers.configJson(killSwitch = true))
        assertTrue(refusals().all { it is MediaNetAdException.KillSwitchException })
    }
}

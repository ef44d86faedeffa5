/*
 * Example: what an app does with the SDK, and no more. It starts the SDK with an account and a
 * listener, then builds a banner, an interstitial and a rewarded unit, loads them, shows the two
 * full-screen units once loaded, and prints every callback. Robolectric is its Android host here;
 * README.md has the command that runs it against stubs/server.
 */
package net.almenex.example

import android.app.Activity
import android.os.Looper
import androidx.work.testing.WorkManagerTestInitHelper
import net.almenex.adsdk.MediaNetAdSDK
import net.almenex.adsdk.ad.rendering.BannerView
import net.almenex.adsdk.ad.rendering.InterstitialAdUnit
import net.almenex.adsdk.ad.rendering.RewardedAdUnit
import net.almenex.adsdk.base.listeners.SdkInitListener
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

@RunWith(RobolectricTestRunner::class)
class ExampleApp {
    private var finished = 0

    @Test
    fun run() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // An app's merged manifest starts WorkManager, which the SDK uses to retry a failed fetch.
        WorkManagerTestInitHelper.initializeTestWorkManager(activity)
        val account = System.getProperty("example.account", "demo-publisher")
        MediaNetAdSDK.init(activity.applicationContext, account, object : SdkInitListener {
            override fun onInitializationComplete() {
                println("SDK: initialization complete")
                loadAds(activity)
            }

            override fun onInitializationFailed(error: Throwable) {
                println("SDK: initialization failed: ${error.message}")
                finished = 3
            }
        })
        // The host's main loop: runs what the SDK posts to the main thread, for 15 s at most.
        val deadline = System.currentTimeMillis() + 15_000
        while (finished < 3 && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        Thread.sleep(500) // lets the last analytics pixels go out
    }

    private fun loadAds(activity: Activity) {
        val banner = BannerView(activity, "/demo/banner", AdSize(320, 50))
        banner.addAdditionalSize(AdSize(300, 250))
        banner.setBannerListener(object : BannerViewListener {
            override fun onAdLoaded(bannerView: RenderingBanner) = done("banner: loaded")
            override fun onAdDisplayed(bannerView: RenderingBanner) = println("banner: displayed")
            override fun onAdFailed(bannerView: RenderingBanner, exception: AdException) = done("banner: failed: ${exception.message}")
            override fun onAdClicked(bannerView: RenderingBanner) = println("banner: clicked")
            override fun onAdClosed(bannerView: RenderingBanner) = println("banner: closed")
        })
        banner.loadAd()

        val interstitial = InterstitialAdUnit(activity, "/demo/interstitial")
        interstitial.setInterstitialAdUnitListener(object : InterstitialAdUnitListener {
            override fun onAdLoaded(unit: RenderingInterstitial) = println("interstitial: loaded").also { unit.show() }
            override fun onAdDisplayed(unit: RenderingInterstitial) = println("interstitial: displayed")
            override fun onAdFailed(unit: RenderingInterstitial, exception: AdException) = done("interstitial: failed: ${exception.message}")
            override fun onAdClicked(unit: RenderingInterstitial) = println("interstitial: clicked")
            override fun onAdClosed(unit: RenderingInterstitial) = done("interstitial: closed")
        })
        interstitial.loadAd()

        val rewarded = RewardedAdUnit(activity, "/demo/rewarded")
        rewarded.setRewardedAdUnitListener(object : RewardedAdUnitListener {
            override fun onAdLoaded(unit: RenderingRewarded) = println("rewarded: loaded").also { unit.show() }
            override fun onAdDisplayed(unit: RenderingRewarded) = println("rewarded: displayed")
            override fun onAdFailed(unit: RenderingRewarded, exception: AdException) = done("rewarded: failed: ${exception.message}")
            override fun onAdClicked(unit: RenderingRewarded) = println("rewarded: clicked")
            override fun onAdClosed(unit: RenderingRewarded) = done("rewarded: closed")
            override fun onUserEarnedReward(unit: RenderingRewarded, reward: Reward) =
                println("rewarded: earned ${reward.count} ${reward.type}")
        })
        rewarded.loadAd()
    }

    private fun done(message: String) {
        println(message)
        finished++
    }
}

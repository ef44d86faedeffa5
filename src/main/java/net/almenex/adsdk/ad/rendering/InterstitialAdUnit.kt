/*
 * Interstitial counterpart of the banner view: loadAd applies the same config and kill-switch
 * gate, publisher listeners sit behind an adapter, and bid requests and GAM errors are tracked.
 * The difference is that crId is resolved without a size, and the context must be an Activity for
 * the GAM event handler.
 */
package net.almenex.adsdk.ad.rendering

import android.app.Activity
import android.content.Context
import app.ads.InterstitialListenerAdapter
import net.almenex.adsdk.MediaNetAdSDK
import net.almenex.adsdk.base.MediaNetAdException
import org.prebid.mobile.AdSize
import org.prebid.mobile.LogUtil
import org.prebid.mobile.api.data.AdUnitFormat
import org.prebid.mobile.api.rendering.listeners.InterstitialAdUnitListener
import org.prebid.mobile.eventhandlers.GamInterstitialEventHandler
import java.util.EnumSet

/**
 * GAM interstitial ad unit — use ad unit ID from DFP.
 *
 *   val interstitial = InterstitialAdUnit(context, adUnitId)
 *   interstitial.setInterstitialAdUnitListener(listener)
 *   interstitial.loadAd()
 */
public class InterstitialAdUnit : org.prebid.mobile.api.rendering.InterstitialAdUnit {

    /** GAM ad unit ID. */
    public val adUnitId: String
    /** ID resolved by the SDK manager from [adUnitId]. */
    @JvmField
    public val crId: String
    @JvmField
    public var publisherListener: InterstitialAdUnitListener? = null

    /**
     * Casting the context throws ClassCastException for a non-Activity context, and reading the
     * manager throws before init; formats default to banner only.
     */
    public constructor(
        context: Context,
        adUnitId: String,
        adFormats: EnumSet<AdUnitFormat> = EnumSet.of(AdUnitFormat.BANNER)
    ) : super(
        context,
        MediaNetAdSDK.manager.findCrId(adUnitId, null),
        adFormats,
        GamInterstitialEventHandler(context as Activity, adUnitId)
    ) {
        this.adUnitId = adUnitId
        // Passes a null size to findCrId, unlike the banner view, and repeats the lookup made for
        // the superclass.
        this.crId = MediaNetAdSDK.manager.findCrId(adUnitId, null)
        setMinSizePercentage(AdSize(50, 50))
    }

    public override fun setInterstitialAdUnitListener(listener: InterstitialAdUnitListener?) {
        this.publisherListener = listener
        // As with the banner, the superclass only sees the adapter; a null listener still installs
        // one.
        super.setInterstitialAdUnitListener(InterstitialListenerAdapter(this))
    }

    /**
     * Fails through publisherListener without requesting a bid when the config is missing or the
     * kill switch is on.
     */
    public override fun loadAd() {
        val config = MediaNetAdSDK.manager.sdkConfig
        if (config == null) {
            val e = MediaNetAdException.ConfigFailureException()
            LogUtil.error("Config Error", e.message)
            publisherListener?.onAdFailed(this, e)
            return
        }
        if (MediaNetAdSDK.manager.isKillSwitchEnabled) {
            val e = MediaNetAdException.KillSwitchException()
            LogUtil.error("Config Error", e.message)
            publisherListener?.onAdFailed(this, e)
            return
        }

        // This bid request event carries no sizes, whereas the banner's lists its additional
        // sizes.
        MediaNetAdSDK.eventTracker.track(
            eventName = "BID_REQUEST_TO_SERVER",
            adUnit = adUnitId,
            crId = crId,
            adSizes = null,
            eventSpecificParams = linkedMapOf(),
        )
        super.loadAd()
    }

    /**
     * Same GAM_ERROR payload as the banner view: the message, and the code as a string.
     */
    public fun sendGAMErrorEvent(errorCode: Int, errorMessage: String) {
        MediaNetAdSDK.eventTracker.track(
            eventName = "GAM_ERROR",
            adUnit = adUnitId,
            crId = crId,
            adSizes = null,
            eventSpecificParams = mutableMapOf(
                "error" to errorMessage,
                "code" to errorCode.toString(),
            ),
        )
    }
}

/*
 * Wraps the Prebid rewarded ad unit so that loading depends on the SDK manager's config and kill
 * switch, and so that analytics events are tracked. The constructor looks up the crId for the
 * given ad unit id and passes it to the superclass with a GAM rewarded event handler. The
 * publisher's listener is kept in a field, while the superclass receives a RewardedListenerAdapter
 * built on this unit. loadAd reports a refused load straight to that stored listener and only
 * passes control to the superclass once both checks pass.
 */
package net.almenex.adsdk.ad.rendering

import android.app.Activity
import android.content.Context

import app.ads.RewardedListenerAdapter

import analytics.Eventtype

import net.almenex.adsdk.MediaNetAdSDK
import net.almenex.adsdk.base.MediaNetAdException

import org.prebid.mobile.LogUtil
import org.prebid.mobile.api.rendering.RewardedAdUnit as APIRewardedAdUnit
import org.prebid.mobile.api.rendering.listeners.RewardedAdUnitListener
import org.prebid.mobile.eventhandlers.GamRewardedEventHandler

class RewardedAdUnit : APIRewardedAdUnit {
    val adUnitId: String
    @JvmField
    val crId: String
    @JvmField
    var publisherListener: RewardedAdUnitListener? = null

    /**
     * The context is cast to Activity, so passing any other Context throws ClassCastException at
     * construction.
     */
    constructor(context: Context, adUnitId: String) : super(
        context,
        MediaNetAdSDK.manager.findCrId(adUnitId, null),
        GamRewardedEventHandler(context as Activity, adUnitId)
    ) {
        this.adUnitId = adUnitId
        crId = MediaNetAdSDK.manager.findCrId(adUnitId, null)
    }

    /**
     * A RewardedListenerAdapter is registered even when userListener is null.
     */
    override fun setRewardedAdUnitListener(userListener: RewardedAdUnitListener?) {
        publisherListener = userListener
        super.setRewardedAdUnitListener(RewardedListenerAdapter(this))
    }

    /**
     * The code is sent as a string, so errorCode 3 becomes "3" next to the message.
     */
    fun sendGAMErrorEvent(errorCode: Int, errorMessage: String) {
        MediaNetAdSDK.eventTracker.track(
            Eventtype.GAM_ERROR.name,
            adUnitId,
            crId,
            null,
            mutableMapOf(
                Pair("error", errorMessage),
                Pair("code", errorCode.toString())
            )
        )
    }

    /**
     * Config is checked before the kill switch. A refused load neither tracks
     * BID_REQUEST_TO_SERVER nor calls super.loadAd. With no listener set, it is only logged.
     */
    override fun loadAd() {
        if (MediaNetAdSDK.manager.sdkConfig == null) {
            val exception: MediaNetAdException = MediaNetAdException.ConfigFailureException()
            LogUtil.error("Config Error", exception.message)
            publisherListener?.onAdFailed(this, exception)
            return
        }
        if (MediaNetAdSDK.manager.isKillSwitchEnabled) {
            val exception: MediaNetAdException = MediaNetAdException.KillSwitchException()
            LogUtil.error("Config Error", exception.message)
            publisherListener?.onAdFailed(this, exception)
            return
        }
        MediaNetAdSDK.eventTracker.track(
            Eventtype.BID_REQUEST_TO_SERVER.name, adUnitId,
            crId, null, LinkedHashMap()
        )
        super.loadAd()
    }
}

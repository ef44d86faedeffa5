/*
 * Wraps the Prebid rendering banner so each load is gated on the SDK manager's config and kill
 * switch and logged as an analytics event. The manager resolves a crId from the ad unit and size;
 * that crId is passed to the superclass, while GAM is reached through its own event handler.
 * Publisher listeners are stored here, and the superclass receives an adapter built from this
 * view. Layout XML can supply the unit, size and refresh interval.
 */
package net.almenex.adsdk.ad.rendering

import android.content.Context
import android.util.AttributeSet
import app.ads.BannerListenerAdapter
import net.almenex.adsdk.MediaNetAdSDK
import net.almenex.adsdk.R
import net.almenex.adsdk.base.MediaNetAdException
import org.prebid.mobile.AdSize
import org.prebid.mobile.LogUtil
import org.prebid.mobile.api.rendering.listeners.BannerViewListener
import org.prebid.mobile.eventhandlers.GamBannerEventHandler

/**
 * GAM banner ad view — use ad unit ID from DFP.
 *
 *   adView.setBannerListener(listener)
 *   adView.loadAd()
 */
public class BannerView : org.prebid.mobile.api.rendering.BannerView {

    /** GAM ad unit ID. */
    public val adUnitId: String
    /** ID resolved by the SDK manager from [adUnitId] and the ad size. */
    @JvmField
    public val crId: String
    /**
     * Receives the publisher's callbacks; the superclass only ever sees the adapter installed in
     * setBannerListener.
     */
    @JvmField
    public var publisherListener: BannerViewListener? = null

    /**
     * Throws IllegalStateException if MediaNetAdSDK.init has not run, since both the superclass
     * argument and crId read the manager.
     */
    public constructor(
        context: Context,
        adUnitId: String,
        adSize: AdSize
    ) : super(
        context,
        MediaNetAdSDK.manager.findCrId(adUnitId, adSize),
        GamBannerEventHandler(context, adUnitId, adSize)
    ) {
        this.adUnitId = adUnitId
        // Computed again with the same arguments as the superclass call; this value is sent with
        // every tracked event.
        this.crId = MediaNetAdSDK.manager.findCrId(adUnitId, adSize)
    }

    /**
     * XML inflation path: with null attrs the unit ID is empty and the size is 0x0.
     */
    public constructor(
        context: Context,
        attrs: AttributeSet?
    ) : this(
        context,
        readAdUnitId(context, attrs),
        readAdSize(context, attrs)
    ) {
        val refreshSec = readRefreshInterval(context, attrs)
        // Zero or a negative value, including a missing attribute, leaves the superclass refresh
        // setting untouched.
        if (refreshSec > 0) {
            setAutoRefreshDelay(refreshSec)
        }
    }

    public override fun setBannerListener(listener: BannerViewListener?) {
        this.publisherListener = listener
        // The adapter, not the listener itself, goes to the superclass; passing null still
        // installs an adapter, with publisherListener left null.
        super.setBannerListener(BannerListenerAdapter(this))
    }

    /**
     * Fails through the publisher listener without starting a bid when no config is loaded or the
     * kill switch is on; the config check comes first.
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

        // Tracked before the superclass starts the bid; adSizes lists only the additional sizes,
        // copied into a list.
        MediaNetAdSDK.eventTracker.track(
            eventName = "BID_REQUEST_TO_SERVER",
            adUnit = adUnitId,
            crId = crId,
            adSizes = additionalSizes.toList(),
            eventSpecificParams = linkedMapOf(),
        )
        super.loadAd()
    }

    /**
     * Reports a GAM error with its message and its code as a string; no sizes are sent.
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

    public companion object {
        private fun readAdUnitId(context: Context, attrs: AttributeSet?): String {
            if (attrs == null) return ""
            val typedArray = context.theme.obtainStyledAttributes(
                attrs,
                R.styleable.MediaNetBannerView,
                0,
                0
            )
            // The finally block recycles the TypedArray even when reading throws; each reader
            // obtains and recycles its own.
            try {
                return typedArray.getString(R.styleable.MediaNetBannerView_adUnitId) ?: ""
            } finally {
                typedArray.recycle()
            }
        }

        private fun readAdSize(context: Context, attrs: AttributeSet?): AdSize {
            // A missing attribute set or missing size attributes give 0x0, which is still passed
            // to findCrId.
            if (attrs == null) return AdSize(0, 0)
            val typedArray = context.theme.obtainStyledAttributes(
                attrs,
                R.styleable.MediaNetBannerView,
                0,
                0
            )
            try {
                val width = typedArray.getInt(R.styleable.MediaNetBannerView_adWidth, 0)
                val height = typedArray.getInt(R.styleable.MediaNetBannerView_adHeight, 0)
                return AdSize(width, height)
            } finally {
                typedArray.recycle()
            }
        }

        /**
         * Returns seconds; 0 means the secondary constructor sets no refresh delay.
         */
        private fun readRefreshInterval(context: Context, attrs: AttributeSet?): Int {
            if (attrs == null) return 0
            val typedArray = context.theme.obtainStyledAttributes(
                attrs,
                R.styleable.MediaNetBannerView,
                0,
                0
            )
            return try {
                typedArray.getInt(R.styleable.MediaNetBannerView_refreshIntervalSec, 0)
            } finally {
                typedArray.recycle()
            }
        }
    }
}

/*
 * Relays Prebid interstitial events from the rendering ad unit to the publisherListener of the
 * wrapping InterstitialAdUnit. Each event's arguments pass through unchanged, and the call is
 * skipped when no listener is set. The listener is looked up on every event, so a listener
 * assigned or replaced after construction still receives later callbacks. onAdLoaded also reports
 * an AD_LOADED_EVENT to the SDK event tracker after relaying.
 */
package app.ads;

import java.util.LinkedHashMap;

import net.almenex.adsdk.MediaNetAdSDK;
import net.almenex.adsdk.ad.rendering.InterstitialAdUnit;

import org.prebid.mobile.api.exceptions.AdException;
import org.prebid.mobile.api.rendering.listeners.InterstitialAdUnitListener;

public final class InterstitialListenerAdapter implements InterstitialAdUnitListener {
    /**
     * This wrapper owns the publisher listener, the ad unit id and crId. It is a different object
     * from the rendering-level unit passed into each callback, even though the two share a simple
     * name.
     */
    public final InterstitialAdUnit interstitialAdUnit;

    public InterstitialListenerAdapter(InterstitialAdUnit interstitialAdUnit) {
        this.interstitialAdUnit = interstitialAdUnit;
    }

    @Override
    public final void onAdLoaded(org.prebid.mobile.api.rendering.InterstitialAdUnit interstitialAdUnit) {
        InterstitialAdUnitListener interstitialAdUnitListener = this.interstitialAdUnit.publisherListener;
        if (interstitialAdUnitListener != null) {
            interstitialAdUnitListener.onAdLoaded(interstitialAdUnit);
        }
        // The event is logged even when no publisher listener is set. Sizes are passed as null,
        // unlike banners, which send their additional sizes, and the empty LinkedHashMap means
        // there are no extra parameters.
        MediaNetAdSDK.INSTANCE.getEventTracker$vanilla().track("AD_LOADED_EVENT", this.interstitialAdUnit.getAdUnitId(), this.interstitialAdUnit.crId, null, new LinkedHashMap());
    }

    @Override
    public final void onAdDisplayed(org.prebid.mobile.api.rendering.InterstitialAdUnit interstitialAdUnit) {
        InterstitialAdUnitListener interstitialAdUnitListener = this.interstitialAdUnit.publisherListener;
        if (interstitialAdUnitListener != null) {
            interstitialAdUnitListener.onAdDisplayed(interstitialAdUnit);
        }
    }

    @Override
    public final void onAdFailed(org.prebid.mobile.api.rendering.InterstitialAdUnit interstitialAdUnit, AdException adException) {
        InterstitialAdUnitListener interstitialAdUnitListener = this.interstitialAdUnit.publisherListener;
        if (interstitialAdUnitListener != null) {
            // The AdException is passed on as it is, and only loads are tracked, not failures.
            interstitialAdUnitListener.onAdFailed(interstitialAdUnit, adException);
        }
    }

    @Override
    public final void onAdClicked(org.prebid.mobile.api.rendering.InterstitialAdUnit interstitialAdUnit) {
        InterstitialAdUnitListener interstitialAdUnitListener = this.interstitialAdUnit.publisherListener;
        if (interstitialAdUnitListener != null) {
            interstitialAdUnitListener.onAdClicked(interstitialAdUnit);
        }
    }

    @Override
    public final void onAdClosed(org.prebid.mobile.api.rendering.InterstitialAdUnit interstitialAdUnit) {
        InterstitialAdUnitListener interstitialAdUnitListener = this.interstitialAdUnit.publisherListener;
        if (interstitialAdUnitListener != null) {
            interstitialAdUnitListener.onAdClosed(interstitialAdUnit);
        }
    }
}

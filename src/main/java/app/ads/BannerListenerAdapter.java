/*
 * Relays Prebid banner events from the rendering BannerView to the publisher listener stored on
 * the wrapping BannerView, if one is set. Every callback forwards its arguments unchanged, and a
 * null publisher listener means nothing is relayed. Only onAdLoaded does more: after relaying, it
 * reports an AD_LOADED_EVENT through the SDK's event tracker with the wrapper's ad unit id, crId
 * and additional sizes.
 */
package app.ads;

import java.util.LinkedHashMap;

import kotlin.collections.CollectionsKt;

import net.almenex.adsdk.MediaNetAdSDK;
import net.almenex.adsdk.ad.rendering.BannerView;

import org.prebid.mobile.api.exceptions.AdException;
import org.prebid.mobile.api.rendering.listeners.BannerViewListener;

public final class BannerListenerAdapter implements BannerViewListener {
    /**
     * The publisherListener, ad unit id, crId and sizes of this wrapping view are read again on
     * each callback, so changes made after construction take effect.
     */
    public final BannerView adView;

    public BannerListenerAdapter(BannerView bannerView) {
        this.adView = bannerView;
    }

    @Override
    public final void onAdLoaded(org.prebid.mobile.api.rendering.BannerView bannerView) {
        BannerViewListener bannerViewListener = this.adView.publisherListener;
        if (bannerViewListener != null) {
            bannerViewListener.onAdLoaded(bannerView);
        }
        // Tracking runs whether or not a publisher listener exists, and it runs after that
        // listener has been notified.
        // The size set is copied into a list, and the last argument is an empty, mutable map of
        // extra parameters.
        MediaNetAdSDK.INSTANCE.getEventTracker$vanilla().track("AD_LOADED_EVENT", this.adView.getAdUnitId(), this.adView.crId, CollectionsKt.toList(this.adView.getAdditionalSizes()), new LinkedHashMap());
    }

    @Override
    public final void onAdDisplayed(org.prebid.mobile.api.rendering.BannerView bannerView) {
        BannerViewListener bannerViewListener = this.adView.publisherListener;
        if (bannerViewListener != null) {
            bannerViewListener.onAdDisplayed(bannerView);
        }
    }

    @Override
    public final void onAdFailed(org.prebid.mobile.api.rendering.BannerView bannerView, AdException adException) {
        BannerViewListener bannerViewListener = this.adView.publisherListener;
        if (bannerViewListener != null) {
            bannerViewListener.onAdFailed(bannerView, adException);
        }
    }

    @Override
    public final void onAdClicked(org.prebid.mobile.api.rendering.BannerView bannerView) {
        BannerViewListener bannerViewListener = this.adView.publisherListener;
        if (bannerViewListener != null) {
            bannerViewListener.onAdClicked(bannerView);
        }
    }

    @Override
    public final void onAdClosed(org.prebid.mobile.api.rendering.BannerView bannerView) {
        BannerViewListener bannerViewListener = this.adView.publisherListener;
        if (bannerViewListener != null) {
            bannerViewListener.onAdClosed(bannerView);
        }
    }
}

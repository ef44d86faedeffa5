/*
 * Relays Prebid rewarded-ad events from the rendering ad unit to the publisherListener of the
 * wrapping RewardedAdUnit, including onUserEarnedReward with its Reward object, and does nothing
 * for an event when that listener is null. The listener is read at each callback rather than kept,
 * so later assignments apply. Of all the events, only onAdLoaded is also tracked, as an
 * AD_LOADED_EVENT carrying the wrapper's ad unit id and crId.
 */
package app.ads;

import java.util.LinkedHashMap;

import net.almenex.adsdk.MediaNetAdSDK;
import net.almenex.adsdk.ad.rendering.RewardedAdUnit;

import org.prebid.mobile.api.exceptions.AdException;
import org.prebid.mobile.api.rendering.listeners.RewardedAdUnitListener;
import org.prebid.mobile.rendering.interstitial.rewarded.Reward;

public final class RewardedListenerAdapter implements RewardedAdUnitListener {
    /**
     * The publisherListener, ad unit id and crId are read from this wrapper. Each callback
     * parameter named rewardedAdUnit is the rendering-level unit and hides this field inside the
     * method, which is why the field is reached through this.
     */
    public final RewardedAdUnit rewardedAdUnit;

    public RewardedListenerAdapter(RewardedAdUnit rewardedAdUnit) {
        this.rewardedAdUnit = rewardedAdUnit;
    }

    @Override
    public final void onAdLoaded(org.prebid.mobile.api.rendering.RewardedAdUnit rewardedAdUnit) {
        RewardedAdUnitListener rewardedAdUnitListener = this.rewardedAdUnit.publisherListener;
        if (rewardedAdUnitListener != null) {
            rewardedAdUnitListener.onAdLoaded(rewardedAdUnit);
        }
        // Sizes are passed as null and the extra parameters as an empty map. Tracking happens
        // after the publisher callback and regardless of whether one ran.
        MediaNetAdSDK.INSTANCE.getEventTracker$vanilla().track("AD_LOADED_EVENT", this.rewardedAdUnit.getAdUnitId(), this.rewardedAdUnit.crId, null, new LinkedHashMap());
    }

    @Override
    public final void onAdDisplayed(org.prebid.mobile.api.rendering.RewardedAdUnit rewardedAdUnit) {
        RewardedAdUnitListener rewardedAdUnitListener = this.rewardedAdUnit.publisherListener;
        if (rewardedAdUnitListener != null) {
            rewardedAdUnitListener.onAdDisplayed(rewardedAdUnit);
        }
    }

    @Override
    public final void onAdFailed(org.prebid.mobile.api.rendering.RewardedAdUnit rewardedAdUnit, AdException adException) {
        RewardedAdUnitListener rewardedAdUnitListener = this.rewardedAdUnit.publisherListener;
        if (rewardedAdUnitListener != null) {
            // The publisher receives the same AdException instance, and no event is tracked for
            // the failure.
            rewardedAdUnitListener.onAdFailed(rewardedAdUnit, adException);
        }
    }

    @Override
    public final void onAdClicked(org.prebid.mobile.api.rendering.RewardedAdUnit rewardedAdUnit) {
        RewardedAdUnitListener rewardedAdUnitListener = this.rewardedAdUnit.publisherListener;
        if (rewardedAdUnitListener != null) {
            rewardedAdUnitListener.onAdClicked(rewardedAdUnit);
        }
    }

    @Override
    public final void onAdClosed(org.prebid.mobile.api.rendering.RewardedAdUnit rewardedAdUnit) {
        RewardedAdUnitListener rewardedAdUnitListener = this.rewardedAdUnit.publisherListener;
        if (rewardedAdUnitListener != null) {
            rewardedAdUnitListener.onAdClosed(rewardedAdUnit);
        }
    }

    @Override
    public final void onUserEarnedReward(org.prebid.mobile.api.rendering.RewardedAdUnit rewardedAdUnit, Reward reward) {
        RewardedAdUnitListener rewardedAdUnitListener = this.rewardedAdUnit.publisherListener;
        if (rewardedAdUnitListener != null) {
            rewardedAdUnitListener.onUserEarnedReward(rewardedAdUnit, reward);
        }
    }
}

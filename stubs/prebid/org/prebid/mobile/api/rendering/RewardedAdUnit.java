/* Stand-in for the rendering ad SDK (org.prebid.mobile), which no registry here serves: written
 * from this project's calls alone, with only the members it calls. See README.md. */
package org.prebid.mobile.api.rendering;

import android.content.Context;

import java.util.Map;

import org.json.JSONObject;
import org.prebid.mobile.api.rendering.listeners.RewardedAdUnitListener;
import org.prebid.mobile.eventhandlers.GamRewardedEventHandler;
import org.prebid.mobile.rendering.interstitial.rewarded.Reward;

public class RewardedAdUnit {
    private final String configId;
    private RewardedAdUnitListener listener;
    private Reward reward;

    public RewardedAdUnit(Context context, String configId, GamRewardedEventHandler eventHandler) {
        this.configId = configId;
    }

    public void setRewardedAdUnitListener(RewardedAdUnitListener adUnitListener) {
        listener = adUnitListener;
    }

    /** The reward is the bid's "reward" object, its type and count. */
    public void loadAd() {
        BidRequest.send(configId, Map.of("rewarded", true), (bid, error) -> {
            if (bid != null) {
                JSONObject json = bid.optJSONObject("reward");
                reward = json == null ? new Reward("", 0) : new Reward(json.optString("type"), json.optInt("count"));
            }
            if (listener == null) {
                return;
            }
            if (bid != null) {
                listener.onAdLoaded(this);
            } else {
                listener.onAdFailed(this, error);
            }
        });
    }

    public void show() {
        if (listener != null) {
            listener.onAdDisplayed(this);
            listener.onUserEarnedReward(this, reward);
            listener.onAdClosed(this);
        }
    }
}

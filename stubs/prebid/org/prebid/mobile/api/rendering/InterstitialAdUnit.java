/* Stand-in for the rendering ad SDK (org.prebid.mobile), which no registry here serves: written
 * from this project's calls alone, with only the members it calls. See README.md. */
package org.prebid.mobile.api.rendering;

import android.content.Context;

import java.util.EnumSet;
import java.util.Map;

import org.prebid.mobile.AdSize;
import org.prebid.mobile.api.data.AdUnitFormat;
import org.prebid.mobile.api.rendering.listeners.InterstitialAdUnitListener;
import org.prebid.mobile.eventhandlers.GamInterstitialEventHandler;

public class InterstitialAdUnit {
    private final String configId;
    private final EnumSet<AdUnitFormat> formats;
    private InterstitialAdUnitListener listener;
    private AdSize minSizePercentage;

    /**
     * The context and event handler are ignored here, unlike in the SDK.
     */
    public InterstitialAdUnit(Context context, String configId, EnumSet<AdUnitFormat> adUnitFormats,
                              GamInterstitialEventHandler eventHandler) {
        this.configId = configId;
        this.formats = adUnitFormats;
    }

    public void setInterstitialAdUnitListener(InterstitialAdUnitListener adUnitListener) {
        listener = adUnitListener;
    }

    public void setMinSizePercentage(AdSize size) {
        minSizePercentage = size;
    }

    public void loadAd() {
        String minSize = minSizePercentage == null ? "" : minSizePercentage.toString();
        BidRequest.send(configId, Map.of("formats", formats.toString(), "minSizePercentage", minSize), (bid, error) -> {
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

    /**
     * Nothing is shown; both callbacks fire at once instead of when the SDK's full-screen ad opens
     * and is dismissed.
     */
    public void show() {
        if (listener != null) {
            listener.onAdDisplayed(this);
            listener.onAdClosed(this);
        }
    }
}

/* Stand-in for the rendering ad SDK (org.prebid.mobile), which no registry here serves: written
 * from this project's calls alone, with only the members it calls. See README.md. */
package org.prebid.mobile.api.rendering;

import android.content.Context;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.prebid.mobile.AdSize;
import org.prebid.mobile.api.rendering.listeners.BannerViewListener;
import org.prebid.mobile.eventhandlers.GamBannerEventHandler;

public class BannerView extends FrameLayout {
    private final String configId;
    private final Set<AdSize> additionalSizes = new LinkedHashSet<>();
    private BannerViewListener listener;
    private int autoRefreshDelay;

    /**
     * The event handler is ignored, so nothing renders through the ad server as it does in the
     * SDK.
     */
    public BannerView(Context context, String configId, GamBannerEventHandler eventHandler) {
        super(context);
        this.configId = configId;
    }

    public void setBannerListener(BannerViewListener bannerListener) {
        listener = bannerListener;
    }

    /**
     * The delay is only stored here; unlike the SDK, no timer reloads the ad.
     */
    public void setAutoRefreshDelay(int seconds) {
        autoRefreshDelay = seconds;
    }

    public int getAutoRefreshDelay() {
        return autoRefreshDelay;
    }

    public void addAdditionalSize(AdSize size) {
        additionalSizes.add(size);
    }

    public Set<AdSize> getAdditionalSizes() {
        return Collections.unmodifiableSet(additionalSizes);
    }

    public void loadAd() {
        List<String> sizes = new ArrayList<>();
        for (AdSize size : additionalSizes) {
            sizes.add(size.toString());
        }
        BidRequest.send(configId, Map.of("sizes", sizes), (bid, error) -> {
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
}

/* Stand-in for the rendering ad SDK (org.prebid.mobile), which no registry here serves: written
 * from this project's calls alone, with only the members it calls. See README.md. */
package org.prebid.mobile.eventhandlers;

/** Only holds what it is built with. */
public class GamBannerEventHandler {
    public final android.content.Context context;
    public final String adUnitId;
    public final org.prebid.mobile.AdSize adSize;

    public GamBannerEventHandler(android.content.Context context, String adUnitId, org.prebid.mobile.AdSize adSize) {
        this.context = context;
        this.adUnitId = adUnitId;
        this.adSize = adSize;
    }
}

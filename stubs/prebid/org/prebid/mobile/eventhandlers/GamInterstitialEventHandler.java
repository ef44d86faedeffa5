/* Stand-in for the rendering ad SDK (org.prebid.mobile), which no registry here serves: written
 * from this project's calls alone, with only the members it calls. See README.md. */
package org.prebid.mobile.eventhandlers;

/** Only holds what it is built with. */
public class GamInterstitialEventHandler {
    public final android.app.Activity activity;
    public final String adUnitId;

    public GamInterstitialEventHandler(android.app.Activity activity, String adUnitId) {
        this.activity = activity;
        this.adUnitId = adUnitId;
    }
}

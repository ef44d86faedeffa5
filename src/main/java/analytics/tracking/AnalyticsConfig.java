/*
 * Keeps the fixed base parameters for analytics events in a static map built once when the class
 * loads, next to a settable SdkConfig field.
 */
package analytics.tracking;

import java.util.Map;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

import analytics.model.SdkConfig;

public final class AnalyticsConfig {
    public static final Map<String, String> defaultParams;
    /**
     * The field is not initialized here, so it stays null until something assigns it.
     */
    public SdkConfig config;

    static {
        defaultParams = MapsKt.mapOf(TuplesKt.to("logid", "kfk"), TuplesKt.to("evtid", "projectevents"), TuplesKt.to("project", "mobile_sdk"));
        // Built but never stored.
        MapsKt.mapOf(TuplesKt.to("logid", "aplog"), TuplesKt.to("toconsider", "1"), TuplesKt.to("pvid", "-2"), TuplesKt.to("dbf", "1"), TuplesKt.to("ptype", "42"));
    }
}

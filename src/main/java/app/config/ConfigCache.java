/*
 * Stores one SDK config in private SharedPreferences as raw JSON, along with its expiry in
 * milliseconds and a save timestamp. loadConfig reads all three back and hands them to
 * ConfigParser. It returns null when nothing is stored or the stored text fails to parse.
 */
package app.config;

import android.content.Context;
import android.content.SharedPreferences;

import analytics.model.ConfigParser;
import analytics.model.SdkConfig;

import org.json.JSONObject;
import org.prebid.mobile.LogUtil;

public final class ConfigCache {
    public final SharedPreferences prefs;

    public ConfigCache(Context context) {
        // Using the application context keeps a shorter-lived context from being retained.
        this.prefs = context.getApplicationContext().getSharedPreferences("medianet_sdk_config", Context.MODE_PRIVATE);
    }

    public final void saveConfig(String configJson, long defaultExpirySeconds, long timestampMs) {
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putString("config_json", configJson);
        // Seconds are stored as milliseconds, for example 3600 becomes 3,600,000.
        editor.putLong("config_expiry_ms", defaultExpirySeconds * 1000);
        editor.putLong("config_timestamp", timestampMs);
        editor.apply();
    }

    public final SdkConfig loadConfig() {
        String json = this.prefs.getString("config_json", null);
        if (json == null) {
            return null;
        }
        // If no expiry was stored, the default is 86,400,000 ms, which is 24 hours.
        long expiryMs = this.prefs.getLong("config_expiry_ms", 86400000L);
        long timestamp = this.prefs.getLong("config_timestamp", 0L);
        try {
            JSONObject root = new JSONObject(json);
            return ConfigParser.parse(root, expiryMs, timestamp);
        } catch (Exception e) {
            LogUtil.error("ConfigCache", "Failed to parse cached config: " + e.getMessage());
            return null;
        }
    }
}

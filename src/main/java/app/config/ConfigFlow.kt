/*
 * Turns preference changes into a cold Flow of parsed configs: each collector registers its own
 * listener, receives the current value first, and unregisters when collection ends.
 */
package app.config

import android.content.SharedPreferences
import analytics.model.SdkConfig
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow

/**
 * Reactive primitive: emits a fresh config every time it changes.
 * Emits the current value immediately on collect, then again whenever
 * the "config_json" preference changes or a change without a key is reported.
 */
class ConfigFlow(private val source: ConfigCache) {

    fun configs(): Flow<SdkConfig?> = channelFlow {
        val listener = SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
            if (key == null || key == "config_json") {
                trySend(source.loadConfig())
            }
        }
        source.prefs.registerOnSharedPreferenceChangeListener(listener)
        // Sent after registering, so a change arriving in between is still delivered, at worst as
        // a duplicate.
        trySend(source.loadConfig()) // emit current value immediately
        awaitClose {
            source.prefs.unregisterOnSharedPreferenceChangeListener(listener)
        }
    }
}

/*
 * Coordinates SDK start-up and creative id lookup: initialize launches flow collection on the
 * shared scope and returns a deferred that the Prebid status listener settles, while findCrId
 * resolves ids from sdkConfig.
 */
package app.core

import android.content.Context
import analytics.model.SdkConfig
import analytics.tracking.EventTracker
import app.flow.ConfigSyncer
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import net.almenex.adsdk.PrebidInitException
import org.prebid.mobile.AdSize
import org.prebid.mobile.LogUtil
import org.prebid.mobile.api.data.InitializationStatus
import org.prebid.mobile.rendering.listeners.SdkInitializationListener

class AdSdkManager internal constructor(
    internal val configSyncer: ConfigSyncer,
    internal val eventTracker: EventTracker,
    internal val scope: CoroutineScope,
) {

    internal var initialized = false
    internal var accountId = ""
    /**
     * Read by findCrId; while null, every lookup takes the logging fallback.
     */
    internal var sdkConfig: SdkConfig? = null

    /** True when the loaded config's kill switch is on. */
    internal val isKillSwitchEnabled: Boolean get() = sdkConfig?.killSwitch == true

    /** Starts Prebid SDK initialisation; the returned deferred completes when it succeeds or fails. */
    fun initialize(context: Context): CompletableDeferred<Unit> {
        // Returned at once; only the listener below settles it.
        val deferred = CompletableDeferred<Unit>()
        val listener = SdkInitializationListener { status ->
            LogUtil.debug("AdSDKManager", "Prebid init: $status — ${status.description.orEmpty()}")
            when (status) {
                // A server warning still counts as success, so it completes the deferred normally.
                InitializationStatus.SUCCEEDED,
                InitializationStatus.SERVER_STATUS_WARNING,
                    -> deferred.complete(Unit)

                InitializationStatus.FAILED,
                    -> deferred.completeExceptionally(
                    PrebidInitException(
                        status.description.orEmpty()
                    )
                )
            }
        }
        // Non-blocking: collection runs on scope, and the listener travels down through
        // InitFlowCollector.
        scope.launch(block = InitFlowCollector(this, context, listener))
        return deferred
    }

    fun findCrId(adUnitId: String, adSize: AdSize?): String {
        val config = sdkConfig
        val result = config?.let {
            val candidates = it.crids.filter { it.division == adUnitId }
            when {
                // An ad unit with no candidates returns an empty string without logging, unlike a
                // missing config.
                candidates.isEmpty() -> ""
                candidates.size == 1 -> candidates[0].cridId
                else -> {
                    // Several candidates are matched by size text: adSize 300x250 picks the first
                    // whose name contains 300x250, else the last candidate; a null adSize goes
                    // straight to the last.
                    val sizeStr = adSize?.let { "${it.width}x${it.height}" }
                    (sizeStr?.let { s ->
                        candidates.firstOrNull { it.name?.contains(s) == true }?.cridId
                    }
                        ?: candidates.last().cridId)
                }
            }
        }
        return result ?: run {
            LogUtil.error(
                "AdSDKManager",
                "findCrId: config not available for adUnitId: $adUnitId — ad view created before SDK init?"
            )
            ""
        }
    }
}

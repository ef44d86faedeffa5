/*
 * Holds the process-wide ad manager that the view classes reach through manager, which throws
 * until init has run. Each init wires an API client, config cache, syncer and event tracker into a
 * new manager, publishes it, starts its initialization and reports the outcome from a coroutine on
 * the main dispatcher.
 */
package net.almenex.adsdk

import android.content.Context
import android.util.Log
import analytics.tracking.AnalyticsConfig
import analytics.tracking.EventTracker
import app.config.ConfigCache
import app.core.AdSdkManager
import app.core.AndroidPrebidLogger
import app.core.SdkInitContinuationListener
import app.flow.ConfigSyncer
import app.net.ApiClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import net.almenex.adsdk.base.listeners.SdkInitListener
import org.prebid.mobile.LogUtil

/**
 * Static singleton holding the SDK manager.
 *
 * Usage:
 *   MediaNetAdSDK.init(context, accountId, listener)
 */
object MediaNetAdSDK {

    /**
     * Volatile so a manager published by init on one thread is seen by views reading it on
     * another.
     */
    @Volatile
    private var _manager: AdSdkManager? = null

    internal val manager: AdSdkManager
        get() = _manager ?: throw IllegalStateException("MediaNetAdSDK.init() has not been called")

    /** EventTracker wired into views — exposed for view layer use only. */
    internal val eventTracker: EventTracker get() = manager.eventTracker

    /**
     * Fire-and-forget init. Each call builds a new manager and reports the
     * result to [sdkInitListener], if given.
     */
    @JvmStatic
    @JvmOverloads
    fun init(
        applicationContext: Context,
        accountId: String,
        sdkInitListener: SdkInitListener? = null
    ) {
        LogUtil.setLogger(AndroidPrebidLogger())

        // The manager this init replaces is cancelled, so its config collector stops with it.
        _manager?.scope?.cancel()
        // SupervisorJob keeps a failure in one child coroutine from cancelling the rest of this
        // scope.
        val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())

        val apiClient = ApiClient()
        val configSyncer = ConfigSyncer(apiClient, ConfigCache(applicationContext))
        val analyticsConfig = AnalyticsConfig()
        val eventTracker = EventTracker(analyticsConfig)
        val newManager = AdSdkManager(configSyncer, eventTracker, scope)

        // Published before initialize runs, so views built meanwhile get this manager while its
        // config may still be null, which their loadAd reports as a config failure.
        _manager = newManager
        newManager.accountId = accountId

        LogUtil.setLogLevel(Log.INFO)

        val deferred = newManager.initialize(applicationContext)
        // Started at once, so it is already waiting when a later init cancels this scope, and its
        // listener still hears of that as a failure.
        scope.launch(start = CoroutineStart.UNDISPATCHED) {
            try {
                // Any exception from await becomes a PrebidInitException carrying its message, or
                // a default text when the message is null.
                deferred.await()
                sdkInitListener?.onInitializationComplete()
            } catch (e: Exception) {
                sdkInitListener?.onInitializationFailed(
                    PrebidInitException(e.message ?: "SDK initialization failed")
                )
            }
        }
    }

    /**
     * Suspends until SDK init completes.
     */
    suspend fun init(applicationContext: Context, accountId: String) {
        // Hands the continuation to the listener-based init, so the caller stays suspended until
        // SdkInitContinuationListener resumes it.
        suspendCancellableCoroutine<Unit> { cont ->
            init(applicationContext, accountId, SdkInitContinuationListener(cont))
        }
    }
}

/*
 * Handles one config emitted to InitFlowCollector. With no usable config it fetches one, and the
 * saved config makes the flow emit again. A config becomes the manager's creative config and the
 * event tracker's config, sets up analytics sending and sampling, and starts the rendering SDK the
 * first time only. An expired config is still used, and fetched again.
 */
package app.core

import android.content.Context
import analytics.model.SdkConfig
import analytics.service.AnalyticsState
import analytics.service.HttpClientHolder
import org.prebid.mobile.PrebidMobile
import org.prebid.mobile.rendering.listeners.SdkInitializationListener

/** Collector body that applies one config, or fetches one when there is none. */
internal class InitCollectLambda(
    private val sdkManager: AdSdkManager,
    private val context: Context,
    private val initListener: SdkInitializationListener,
) : suspend (SdkConfig?) -> Unit {
    override suspend fun invoke(config: SdkConfig?) {
        if (config == null) {
            sdkManager.configSyncer.fetchConfig(sdkManager.accountId, context)
            return
        }
        sdkManager.sdkConfig = config
        sdkManager.eventTracker.config.config = config
        AnalyticsState.httpClientHolder = HttpClientHolder()
        AnalyticsState.sampleThresholds = mapOf("PE" to config.projectEventPercentage)
        if (!sdkManager.initialized) {
            sdkManager.initialized = true
            PrebidMobile.setPrebidServerAccountId(config.customerId)
            PrebidMobile.setPrebidServerHost(config.bidRequestUrl)
            PrebidMobile.setTimeoutMillis(config.auctionTimeOutMillis.toInt())
            PrebidMobile.initializeSdk(context, initListener)
        }
        if (config.timeStamp + config.configExpiryMillis < System.currentTimeMillis()) {
            sdkManager.configSyncer.fetchConfig(sdkManager.accountId, context)
        }
    }
}

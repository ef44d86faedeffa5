/*
 * Adapts flow collection into a coroutine body launched by AdSdkManager.initialize; each emission
 * goes to an InitCollectLambda carrying the same manager, context and listener.
 */
package app.core

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest
import org.prebid.mobile.rendering.listeners.SdkInitializationListener

/** Coroutine body that collects the initializer's flow, handling only the latest value. */
internal class InitFlowCollector(
    private val sdkManager: AdSdkManager,
    private val context: Context,
    private val initListener: SdkInitializationListener,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // A newer emission cancels the handler still running for the previous one.
        sdkManager.configSyncer.flow.collectLatest(InitCollectLambda(sdkManager, context, initListener))
    }

}

/*
 * Adapts one configuration fetch into a suspend function object usable as a coroutine body.
 */
package app.core

import android.content.Context
import kotlinx.coroutines.CoroutineScope

/** Coroutine body that fetches the SDK configuration for the manager's app id. */
internal class InitSdkLambda(
    private val sdkManager: AdSdkManager,
    private val context: Context,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // accountId is read when the coroutine runs, not at construction.
        sdkManager.configSyncer.fetchConfig(sdkManager.accountId, context)
    }

}

/*
 * Converts the awaited initialisation result into exactly one listener callback, logging failures
 * before reporting them.
 */
package app.core

import android.util.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import net.almenex.adsdk.base.listeners.SdkInitListener

/** Coroutine body that waits for initialisation and reports the outcome to the listener. */
internal class InitAwaitLambda(
    private val initListener: SdkInitListener?,
    private val deferred: Deferred<Unit>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // runCatching catches every Throwable, including cancellation of this coroutine, so any
        // exception from await takes the failure branch.
        val error = runCatching { deferred.await() }.exceptionOrNull()
        if (error != null) {
            Log.e("MediaNetAdSDK", "init failed: ${error.message}", error)
            // With a null listener only the log remains.
            initListener?.onInitializationFailed(error)
        } else {
            initListener?.onInitializationComplete()
        }
    }

}

/*
 * Runs one config refresh for the sync worker by starting SDK initialisation on the SDK manager's
 * coroutine scope, then reporting the work result at once.
 */
package app.net

import androidx.work.ListenableWorker

import app.core.InitSdkLambda

import kotlinx.coroutines.launch

import net.almenex.adsdk.MediaNetAdSDK
import net.almenex.adsdk.network.SDKConfigSyncWorker

import org.prebid.mobile.LogUtil

class ConfigRefreshTask(private val worker: SDKConfigSyncWorker) {

    suspend fun run(): ListenableWorker.Result {
        return try {
            LogUtil.debug("ConfigSyncRefresh", "refreshing config by fetching it from server")
            val manager = MediaNetAdSDK.manager
            val context = worker.applicationContext

            // Fire and forget: the worker reports success without waiting for the refresh
            manager.scope.launch(
                block = InitSdkLambda(
                    sdkManager = manager,
                    context = context
                )
            )
            // Success means only that the launch happened, because errors inside the launched
            // block never reach this result.
            ListenableWorker.Result.success()
        } catch (e: Exception) {
            // Only exceptions thrown before or during the launch call end up here.
            ListenableWorker.Result.failure()
        }
    }
}

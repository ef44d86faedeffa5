/*
 * A WorkManager coroutine worker that runs ConfigRefreshTask on the IO dispatcher and returns
 * whatever Result that task produces.
 */
package net.almenex.adsdk.network

import android.content.Context

import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.NetworkType
import androidx.work.WorkerParameters

import app.net.ConfigRefreshTask

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SDKConfigSyncWorker(context: Context, params: WorkerParameters) :
    CoroutineWorker(context, params) {

    override suspend fun doWork(): Result = withContext(Dispatchers.IO) {
        ConfigRefreshTask(this@SDKConfigSyncWorker).run()
    }

    companion object {
        /**
         * Requires a connected network, for use when this worker's requests are built.
         */
        @JvmField
        val connectedConstraints: Constraints = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()
    }
}

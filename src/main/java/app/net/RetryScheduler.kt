/*
 * Schedules a config fetch for later: a one-time SDKConfigSyncWorker on WorkManager, delayed by
 * the given seconds and held until the network is connected.
 */
package app.net

import android.content.Context
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import java.util.concurrent.TimeUnit
import net.almenex.adsdk.network.SDKConfigSyncWorker

object RetryScheduler {

    fun schedule(context: Context, delaySeconds: Long) {
        val request = OneTimeWorkRequest.Builder(SDKConfigSyncWorker::class.java)
            .setInitialDelay(delaySeconds, TimeUnit.SECONDS)
            .setConstraints(SDKConfigSyncWorker.connectedConstraints)
            .build()
        WorkManager.getInstance(context).enqueue(request)
    }
}

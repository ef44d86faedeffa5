/*
 * Process-wide analytics state: an optional HTTP client holder, sampling thresholds keyed by log
 * code, and a supervised main-thread coroutine scope.
 */
package analytics.service

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

object AnalyticsState {
    var httpClientHolder: HttpClientHolder? = null
    var sampleThresholds: Map<String, Int> = emptyMap()
    val scope: CoroutineScope = CoroutineScope(Dispatchers.Main + SupervisorJob())
}

/*
 * Passes configs downstream unchanged, but emits null instead of a config whose customer ID is
 * blank.
 */
package app.flow

import analytics.model.SdkConfig

import kotlinx.coroutines.flow.FlowCollector

class ConfigFilterCollector(
    private val downstream: FlowCollector<SdkConfig?>
) : FlowCollector<SdkConfig?> {

    override suspend fun emit(value: SdkConfig?) {
        val filtered = value?.takeIf { config ->
            config.customerId.isNotBlank()
        }
        downstream.emit(filtered)
    }
}

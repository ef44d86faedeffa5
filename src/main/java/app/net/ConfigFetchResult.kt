/*
 * Carries one fetched config body with its Cache-Control max-age value.
 */
package app.net

data class ConfigFetchResult(
    val rawJson: String,
    val configExpirySec: Long
)

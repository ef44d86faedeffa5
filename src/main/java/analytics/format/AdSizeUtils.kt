/*
 * Renders ad sizes as text: 320x50 and 300x250 become "320X50|300X250".
 */
package analytics.format

import org.prebid.mobile.AdSize

internal fun AdSize.format(): CharSequence = "${width}X${height}"

internal fun List<AdSize>.formatSizes(): String = joinToString("|") { it.format() }

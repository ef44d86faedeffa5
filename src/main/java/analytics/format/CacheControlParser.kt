/*
 * Extracts max-age seconds from a Cache-Control value, e.g. "no-cache, max-age=300" gives 300.
 */
package analytics.format

internal fun parseMaxAge(cacheControl: String?): Long =
    cacheControl
        ?.split(",")
        ?.firstOrNull { it.contains("max-age") }
        ?.split("=")
        ?.getOrNull(1)
        ?.trim()
        ?.toLongOrNull()
        ?: 86400L // 24h if absent or unparsable

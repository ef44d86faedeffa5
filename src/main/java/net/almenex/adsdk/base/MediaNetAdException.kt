/*
 * Defines the two AdException subtypes the SDK reports when it refuses a load: missing config and
 * an active kill switch.
 */
package net.almenex.adsdk.base

import org.prebid.mobile.api.exceptions.AdException

abstract class MediaNetAdException private constructor(type: String?, message: String?) :
    AdException(type, message) {
    class KillSwitchException : MediaNetAdException("SDK disabled", "Your contract with AdSdk has ended")
    class ConfigFailureException : MediaNetAdException("Config failure", "Config not available")
}

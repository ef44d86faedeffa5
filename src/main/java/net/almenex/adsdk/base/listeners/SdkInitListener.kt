/*
 * The app's callback for the outcome of MediaNetAdSDK.init: exactly one of the two is called.
 */
package net.almenex.adsdk.base.listeners

interface SdkInitListener {
    fun onInitializationComplete()

    fun onInitializationFailed(error: Throwable)
}

/*
 * Names of the analytics events that the ad units send; the name goes into the pixel's event field.
 */
package analytics

enum class Eventtype {
    GAM_ERROR,
    BID_REQUEST_TO_SERVER
}

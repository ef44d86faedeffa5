/*
 * Immutable SDK configuration. EventTracker copies customerId, partnerId, domainName, countryCode,
 * projectEventUrl and projectEventPercentage into each event pixel request.
 */
package analytics.model

data class SdkConfig(
    val customerId: String,
    val partnerId: String,
    val domainName: String,
    val countryCode: String,
    val auctionTimeOutMillis: Long,
    val crids: List<CridInfo>,
    val projectEventPercentage: Int,
    val opportunityEventPercentage: Int,
    val killSwitch: Boolean,
    val bidRequestUrl: String,
    val projectEventUrl: String,
    val opportunityEventUrl: String,
    val configExpiryMillis: Long,
    val timeStamp: Long
)

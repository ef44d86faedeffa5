/*
 * Reads an SdkConfig from the config server's JSON, whose keys are named like SdkConfig's fields.
 * Expiry and save time come from the caller. A missing or mistyped field throws JSONException, so
 * a malformed config is rejected rather than half read.
 */
package analytics.model

import org.json.JSONObject

object ConfigParser {

    @JvmStatic
    fun parse(json: JSONObject, expiryMs: Long, timestamp: Long): SdkConfig {
        val cridArray = json.getJSONArray("crids")
        val crids = (0 until cridArray.length()).map { index ->
            val crid = cridArray.getJSONObject(index)
            CridInfo(
                cridId = crid.getString("cridId"),
                name = if (crid.isNull("name")) null else crid.getString("name"),
                division = crid.getString("division")
            )
        }
        return SdkConfig(
            customerId = json.getString("customerId"),
            partnerId = json.getString("partnerId"),
            domainName = json.getString("domainName"),
            countryCode = json.getString("countryCode"),
            auctionTimeOutMillis = json.getLong("auctionTimeOutMillis"),
            crids = crids,
            projectEventPercentage = json.getInt("projectEventPercentage"),
            opportunityEventPercentage = json.getInt("opportunityEventPercentage"),
            killSwitch = json.getBoolean("killSwitch"),
            bidRequestUrl = json.getString("bidRequestUrl"),
            projectEventUrl = json.getString("projectEventUrl"),
            opportunityEventUrl = json.getString("opportunityEventUrl"),
            configExpiryMillis = expiryMs,
            timeStamp = timestamp
        )
    }
}

/*
 * Body of the customer fee request: one gateway and an amount in grosze (transformToGrossiRequestPrice).
 */
package app.request

import com.fasterxml.jackson.annotation.JsonProperty

data class CustomerFeeRequest(
    @get:JsonProperty("messageID") val messageId: String,
    @get:JsonProperty("serviceID") val serviceId: String,
    @get:JsonProperty("version") val version: String,
    @get:JsonProperty("currency") val currency: String,
    @get:JsonProperty("gatewayID") val gatewayId: String,
    @get:JsonProperty("amount") val amount: Long,
)

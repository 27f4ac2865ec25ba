/*
 * Body of the gatewaysList request: the service and the accepted currencies (", "-joined).
 */
package app.request

import com.fasterxml.jackson.annotation.JsonProperty

data class GatewaysListRequest(
    @get:JsonProperty("messageID") val messageId: String,
    @get:JsonProperty("serviceID") val serviceId: String,
    @get:JsonProperty("version") val version: String,
    @get:JsonProperty("currencies") val currencies: String,
)

/*
 * Body of the legalData request: the regulations of one gateway in one language (uppercase, "PL").
 */
package app.request

import com.fasterxml.jackson.annotation.JsonProperty

data class LegalDataRequest(
    @get:JsonProperty("messageID") val messageId: String,
    @get:JsonProperty("serviceID") val serviceId: String,
    @get:JsonProperty("version") val version: String,
    @get:JsonProperty("language") val language: String,
    @get:JsonProperty("gatewayID") val gatewayId: String,
)

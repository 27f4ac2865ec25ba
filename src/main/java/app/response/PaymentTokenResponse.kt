/*
 * Answer of the get-payment-token request: the token inside trustData, or a status code and message
 * when none was issued.
 */
package app.response

import com.fasterxml.jackson.annotation.JsonProperty

data class PaymentTokenResponse(
    @param:JsonProperty("statusCode") val statusCode: Int?,
    @param:JsonProperty("message") val message: String?,
    @param:JsonProperty("trustData") val trustData: TrustData?,
)

data class TrustData(
    @param:JsonProperty("token") val token: String?,
)

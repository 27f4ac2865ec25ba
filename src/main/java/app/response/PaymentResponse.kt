/*
 * Answer of the payment request: the order's status and, where the payer continues elsewhere, the
 * address to open.
 */
package app.response

import com.fasterxml.jackson.annotation.JsonProperty
import eu.quarivia.pay.sdk.model.APPreTransaction
import eu.quarivia.pay.sdk.model.APResult

data class PaymentResponse(
    @param:JsonProperty("orderID") val orderId: String,
    @param:JsonProperty("remoteID") val remoteId: String?,
    @param:JsonProperty("status") val status: APResult,
    @param:JsonProperty("redirectURL") val redirectUrl: String?,
    @param:JsonProperty("reason") val reason: String?,
) {
    /** The pre-transaction the SDK hands to its caller. */
    fun toAPResult(): APPreTransaction = APPreTransaction(orderId, remoteId, status, redirectUrl, reason)
}

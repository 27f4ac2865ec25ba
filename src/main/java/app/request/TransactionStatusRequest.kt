/*
 * Body of the transactionStatus request: the order asked about.
 */
package app.request

import com.fasterxml.jackson.annotation.JsonProperty

data class TransactionStatusRequest(
    @get:JsonProperty("orderID") val orderId: String,
    @get:JsonProperty("serviceID") val serviceId: String,
)

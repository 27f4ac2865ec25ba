/*
 * Answer of the transactionStatus request: the order and its payment attempts (none for an unknown
 * order).
 */
package app.response

import com.fasterxml.jackson.annotation.JsonProperty
import java.math.BigDecimal

data class TransactionStatusResponse(
    @param:JsonProperty("merchantName") val merchantName: String?,
    @param:JsonProperty("orderID") val orderId: String?,
    @param:JsonProperty("amount") val amount: BigDecimal?,
    @param:JsonProperty("currency") val currency: String?,
    @param:JsonProperty("description") val description: String?,
    @param:JsonProperty("transactions") val transactions: List<TransactionResponse>?,
)

data class TransactionResponse(
    @param:JsonProperty("transactionID") val transactionId: String,
    @param:JsonProperty("alias") val alias: String?,
    @param:JsonProperty("amount") val amount: BigDecimal,
    @param:JsonProperty("currency") val currency: String,
    @param:JsonProperty("paymentDate") val paymentDate: String?,
    @param:JsonProperty("reasonCode") val reasonCode: String?,
    @param:JsonProperty("status") val status: TransactionStatusEnum,
    @param:JsonProperty("reasonMessage") val reasonMessage: String?,
)

/**
 * Payment statuses as the backend names them. GatewayApiRepository maps them onto APResult
 * (SUCCESS and SETTLED to SUCCESS, SUCCESS_MANY, PENDING, and the rest to FAILURE).
 */
enum class TransactionStatusEnum {
    SUCCESS,
    SUCCESS_MANY,
    PENDING,
    FAILURE,
    REJECTED,
    SETTLED,
    CANCELLED,
}

/*
 * The payment request's form fields: the order, the gateway, what the payment method adds and the
 * accepted regulations. Values are URL-encoded; the amount is in grosze.
 */
package app.request

import app.util.transformToGrossiRequestPrice
import eu.quarivia.pay.sdk.model.APTransactionData
import java.net.URLEncoder

class TransactionRequest(
    private val data: APTransactionData,
    private val messageId: String,
    private val serviceId: String,
) {
    fun toParams(): Map<String, String> =
        (
            linkedMapOf(
                "ServiceID" to serviceId,
                "MessageID" to messageId,
                "OrderID" to data.orderId,
                "GatewayID" to data.gatewayId.toString(),
                "Amount" to data.amount.transformToGrossiRequestPrice().toString(),
                "Currency" to data.currency,
                "Description" to data.description,
                "Title" to data.title,
                "Note" to data.note,
                "CustomerEmail" to data.customerEmail,
                "AuthorizationCode" to data.blikCode,
                "PaymentToken" to data.paymentToken,
                "RecurringAction" to data.recurringAction?.name,
            ) + data.regulationParams
        )
            .mapNotNull { (key, value) -> value?.let { key to URLEncoder.encode(it, "UTF-8") } }
            .toMap()
}

/*
 * Status of one order: the order data and every payment attempt made for it.
 */
package eu.quarivia.pay.sdk.model

import java.math.BigDecimal

data class APTransactionStatus(
    val merchantName: String,
    val orderId: String,
    val amount: BigDecimal?,
    val currency: String?,
    val description: String,
    val transactions: List<Transaction>,
) {
    /**
     * One payment attempt for the order.
     */
    data class Transaction(
        val transactionId: String,
        val alias: String?,
        val amount: BigDecimal,
        val currency: String,
        val paymentDate: String?,
        val reasonCode: String,
        val status: APResult,
        val reasonMessage: String,
    )
}

/*
 * The backend's answer to a started payment: its status and, where the payer must continue
 * elsewhere (bank page, 3-D Secure), the address to open.
 */
package eu.quarivia.pay.sdk.model

data class APPreTransaction(
    val orderId: String,
    val transactionId: String?,
    val status: APResult,
    val redirectUrl: String?,
    val reason: String?,
)

/*
 * Card details typed (or scanned) into a card form, sent for the DCC check and the payment token.
 */
package eu.quarivia.pay.sdk.model

/**
 * @property month expiry month, 1-12.
 * @property year expiry year, four digits.
 */
data class APCardData(
    val number: String,
    val month: Int,
    val year: Int,
    val cvv: String,
    val holder: String,
    val email: String,
)

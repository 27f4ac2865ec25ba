/*
 * Payment groups the gateway list is divided into; each group has its own section on screen.
 */
package eu.quarivia.pay.sdk.model

enum class APGatewayPaymentGroup {
    BLIK,
    CARD,
    BANK_TRANSFER,
    VISA,
    GOOGLE_PAY,
}

/*
 * Kind of a single gateway. A group may hold gateways of several kinds: the CARD group has plain
 * card and auto-payment card gateways.
 */
package eu.quarivia.pay.sdk.model

enum class APGatewayType {
    BLIK,
    CARD,
    AUTO_PAYMENT_CARD,
    BANK_TRANSFER,
    VISA,
    GOOGLE_PAY,
}

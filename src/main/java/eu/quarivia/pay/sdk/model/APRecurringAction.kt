/*
 * What a card payment does about recurring (automatic) payments.
 */
package eu.quarivia.pay.sdk.model

enum class APRecurringAction {
    /** Pays and registers the card for later automatic payments. */
    INIT_WITH_PAYMENT,

    /** Registers the card with a small charge that is refunded (card activation). */
    INIT_WITH_REFUND,

    /** Pays once with the card, without registering it. */
    MANUAL,
}

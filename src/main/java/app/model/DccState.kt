/*
 * Dynamic currency conversion (DCC) of a card payment: whether the card's own currency is offered,
 * and what the payer chose.
 */
package app.model

enum class DccState {
    /** The card is charged in the order's currency; no conversion is offered. */
    NOT_AVAILABLE,

    /** Conversion to the card's currency is offered and awaits the payer's choice. */
    AVAILABLE,

    /** The payer chose to pay in the card's currency. */
    ACCEPTED,

    /** The payer chose to pay in the order's currency. */
    DECLINED,
}

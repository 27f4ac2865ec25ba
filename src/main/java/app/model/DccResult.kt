/*
 * Result of a DCC check for one card and amount: the offer, if any, and the card it was made for.
 */
package app.model

import eu.quarivia.pay.sdk.model.APCardData
import java.math.BigDecimal

/**
 * @property currency the card's currency, when conversion is offered.
 * @property amount the amount in that currency.
 * @property rate the exchange rate applied.
 * @property uuid the offer's id, passed back when the payment token is requested.
 */
data class DccResult(
    val state: DccState,
    val currency: String?,
    val amount: BigDecimal?,
    val rate: BigDecimal?,
    val uuid: String?,
    val cardData: APCardData,
)

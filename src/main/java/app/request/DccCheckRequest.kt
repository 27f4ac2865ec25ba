/*
 * Body of the check-dcc request: the card, the amount in grosze and its currency.
 */
package app.request

import app.util.transformToGrossiRequestPrice
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.annotation.JsonUnwrapped
import eu.quarivia.pay.sdk.model.APCardData
import eu.quarivia.pay.sdk.model.APRecurringAction
import java.math.BigDecimal

/**
 * amount and cardData are plain constructor parameters, not properties, so Jackson serializes only
 * their derived forms below, next to the annotated properties.
 */
class DccCheckRequest(
    amount: BigDecimal,
    cardData: APCardData,
    @get:JsonProperty("recurringAction") val recurringAction: APRecurringAction?,
    @get:JsonProperty("serviceID") val serviceId: String,
    @get:JsonProperty("currency") val currency: String,
) {
    /**
     * transformToGrossiRequestPrice turns the BigDecimal amount into the Long the body sends.
     */
    @get:JsonProperty("amount") val amount: Long = amount.transformToGrossiRequestPrice()
    @get:JsonUnwrapped val card: CardFields = CardFields(cardData)
}

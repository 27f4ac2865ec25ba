/*
 * Body of the get-payment-token request: the card, the payer's DCC choice and, when the conversion
 * was accepted, its currency and offer id.
 */
package app.request

import app.model.DccState
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.annotation.JsonUnwrapped
import eu.quarivia.pay.sdk.model.APCardData

class PaymentTokenRequest(
    cardData: APCardData,
    @get:JsonProperty("dccState") val dccState: DccState,
    @get:JsonProperty("currency") val currency: String,
    @get:JsonProperty("dccUuid") val dccUuid: String?,
) {
    @get:JsonUnwrapped val card: CardFields = CardFields(cardData)
}

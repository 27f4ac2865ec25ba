/*
 * The card fields as the card widget endpoints name them; cardNumber and code are masked in logs.
 */
package app.request

import com.fasterxml.jackson.annotation.JsonProperty
import eu.quarivia.pay.sdk.model.APCardData

class CardFields(cardData: APCardData) {
    @get:JsonProperty("cardNumber") val cardNumber: String = cardData.number
    @get:JsonProperty("code") val code: String = cardData.cvv
    @get:JsonProperty("expiryMonth") val expiryMonth: Int = cardData.month
    @get:JsonProperty("expiryYear") val expiryYear: Int = cardData.year
    @get:JsonProperty("holder") val holder: String = cardData.holder
    @get:JsonProperty("email") val email: String = cardData.email
}

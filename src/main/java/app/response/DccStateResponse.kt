/*
 * Answer of the check-dcc request: whether conversion to the card's currency is offered, and on what
 * terms.
 */
package app.response

import app.model.DccResult
import app.model.DccState
import com.fasterxml.jackson.annotation.JsonProperty
import eu.quarivia.pay.sdk.model.APCardData
import java.math.BigDecimal

data class DccStateResponse(
    @param:JsonProperty("dccState") val dccState: DccState,
    @param:JsonProperty("currency") val currency: String?,
    @param:JsonProperty("amount") val amount: BigDecimal?,
    @param:JsonProperty("rate") val rate: BigDecimal?,
    @param:JsonProperty("uuid") val uuid: String?,
) {
    fun toDccState(cardData: APCardData): DccResult = DccResult(dccState, currency, amount, rate, uuid, cardData)
}

/*
 * The card activation box's session in inspection mode (previews): it sends no requests and shows
 * a card gateway with loaded regulations and customer fee.
 */
package app.style

import app.regulation.model.RegulationsUI
import app.regulation.model.ServiceModel
import app.regulation.ui.Event
import cardactivation.TokenSession
import eu.quarivia.pay.sdk.model.APCustomerFee
import eu.quarivia.pay.sdk.model.APGateway
import eu.quarivia.pay.sdk.model.APGatewayPaymentGroup
import eu.quarivia.pay.sdk.model.APGatewayType
import java.math.BigDecimal
import state.ItemState

class PreviewTokenSession : TokenSession() {

    init {
        val gateway = APGateway(0L, "Card", APGatewayPaymentGroup.CARD, APGatewayType.CARD, "")
        gatewayState.value = ItemState.Collected(gateway)
        regulationsState.value = ItemState.ActionRequired(
            RegulationsUI("", "", gateway.gatewayId, "EN", ServiceModel.PAYER, emptyList())
        )
        customerFeeState.value = ItemState.ActionRequired(APCustomerFee(BigDecimal.ONE, BigDecimal.ZERO))
    }

    /** Events change nothing in a preview. */
    override fun send(event: Event) = Unit
}

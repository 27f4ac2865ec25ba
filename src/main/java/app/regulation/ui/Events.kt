/*
 * What the payment sections send to their view model, and what the screen hands back to the host.
 * Every event is an Event, which the bank section calls GatewayListAction and the card activation
 * box CardActivationEvent, so one value passes through every section's callback.
 */
package app.regulation.ui

import app.model.ScannedCard
import dcc.DccData
import app.model.DccState
import eu.quarivia.pay.sdk.model.APCardData
import eu.quarivia.pay.sdk.model.APError
import eu.quarivia.pay.sdk.model.APGateway
import eu.quarivia.pay.sdk.model.APPreTransaction
import eu.quarivia.pay.sdk.model.APSdkState

interface Event

/** The view model's dispatch, as the sections call it. */
typealias Action = (Any) -> Unit

/** The gateways a section header offers. */
data class GatewayListEvent(val gateways: List<APGateway>) : Event

data class GatewaySelectedEvent(val gateway: APGateway) : Event

/** Asks for the customer fee of the gateway again. */
data class GatewayInfoEvent(val gateway: APGateway) : Event

object ClearSelectionEvent : Event

/** Pays with a gateway that needs no more data (bank transfer, VISA). */
data class GatewayPaymentRequest(val gateway: APGateway) : Event

/** Pays with a BLIK code, or with a Google Pay token. */
data class AcceptEvent(val gateway: APGateway, val code: String? = null, val token: String? = null) : Event

data class CardPaymentEvent(
    val gateway: APGateway,
    val cardData: APCardData,
    val currency: String?,
    val scannedCard: ScannedCard?,
    val autoPayment: Boolean,
) : Event {
    constructor(gateway: APGateway, cardData: APCardData, autoPayment: Boolean) :
        this(gateway, cardData, null, null, autoPayment)
}

/** The DCC dialog's choice for a card payment. */
data class DccPaymentEvent(
    val gateway: APGateway,
    val cardData: APCardData,
    val choice: DccState,
    val dccData: DccData,
    val autoPayment: Boolean,
) : Event

object DccDismissedEvent : Event

object RetryAction : Event {
    val Retry: RetryAction get() = this
}

/** Back from a selected section to the list. */
object ListCloseAction {
    object Close : Event
}

/** Sent to the host's callbacks, and Back from the screen itself. */
sealed class ListAction : Event {
    object Back : ListAction()
    data class StateChange(val state: APSdkState) : ListAction()
    data class PreTransactionDone(val preTransaction: APPreTransaction) : ListAction()
    data class PreTransactionError(val error: APError) : ListAction()
    /** The payment continues outside the screen, at the pre-transaction's address. */
    data class PaymentAction(val preTransaction: APPreTransaction) : ListAction()
}

/*
 * Events the Google Pay section sends to its view model for a payment status: a pay token (null
 * when authorization failed), the pay token of an added card, or a status to force onto the screen.
 */
package googlepay.ui

import app.regulation.ui.Event
import state.ItemState

data class PayTokenEvent(val token: String?) : Event

data class PayTokenAddedEvent(val payToken: String) : Event

data class ForceStateEvent(val state: ItemState<*>) : Event

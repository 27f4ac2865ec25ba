/*
 * What the VISA section does with a new payment status: a completed payment clears the selection.
 */
package visa

import app.regulation.ui.ClearSelectionEvent
import state.ItemState

internal fun handlePaymentStatus(paymentStatus: ItemState<*>, callViewModel: (Any) -> Unit) {
    if (paymentStatus is ItemState.Collected) callViewModel(ClearSelectionEvent)
}

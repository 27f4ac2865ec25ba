/*
 * Copies the Google Pay readiness answer into a Compose state once observe is called; a null
 * callback does nothing.
 */
package app.regulation.ui

import androidx.compose.runtime.MutableState
import scan.GooglePayGateway

private class AcceptanceObserver(
    private val acceptanceCallback: GooglePayGateway?,
    private val acceptedState: MutableState<Boolean>
) {
    fun observe() {
        acceptanceCallback?.isReadyToPay { accepted -> acceptedState.value = accepted }
    }
}

/*
 * Asks the gateway for a card-recognition PendingIntent and stores the callback's result, even
 * null, in shared Compose state.
 */
package cardactivation

import android.app.PendingIntent
import androidx.compose.runtime.MutableState
import scan.GooglePayGateway

class IntentCallbackAction(
    private val requester: GooglePayGateway?,
    private val intentState: MutableState<PendingIntent?>,
) {
    fun run() {
        // Guards against re-requesting once an intent is held, and does nothing without a gateway.
        if (intentState.value == null && requester != null) {
            requester.recognizeCard { pending -> storeIntent(intentState, pending) }
        }
    }

    companion object {
        private fun storeIntent(
            state: MutableState<PendingIntent?>,
            intent: PendingIntent?,
        ) {
            state.value = intent
        }
    }
}

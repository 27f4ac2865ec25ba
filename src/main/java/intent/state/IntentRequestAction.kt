/*
 * Asks the gateway for a card-recognition PendingIntent and writes the callback's result, possibly
 * null, into shared Compose state.
 */
package intent.state

import android.app.PendingIntent
import androidx.compose.runtime.MutableState
import scan.GooglePayGateway

class IntentRequestAction(
    private val requester: GooglePayGateway?,
    private val intentState: MutableState<PendingIntent?>,
) {
    fun run() {
        // Requests only while no intent is held and a gateway exists; a stored null allows another
        // request on the next run.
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

/*
 * Asks the gateway for a card-recognition PendingIntent and stores the callback's result, even
 * null, in shared Compose state. CardActivationBox hands it to LaunchedEffect as the effect block.
 */
package cardactivation

import android.app.PendingIntent
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import scan.GooglePayGateway

class IntentCallbackAction(
    private val googlePay: GooglePayGateway?,
    private val ocrError: MutableState<PendingIntent?>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = run()

    fun run() {
        // Guards against re-requesting once an intent is held, and does nothing without a gateway.
        if (ocrError.value == null && googlePay != null) {
            googlePay.recognizeCard { pending -> storeIntent(ocrError, pending) }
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

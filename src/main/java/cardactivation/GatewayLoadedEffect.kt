/*
 * LaunchedEffect block of the card activation box: once the card gateway has loaded, it asks the
 * session for that gateway's regulations (payer-service regulations then load its fee).
 */
package cardactivation

import androidx.compose.runtime.State
import app.regulation.ui.GatewaySelectedEvent
import eu.quarivia.pay.sdk.model.APGateway
import kotlinx.coroutines.CoroutineScope
import state.ItemState

class GatewayLoadedEffect(
    private val status: State<ItemState<APGateway>>,
    private val session: TokenSession,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Loading and failed states leave the session alone.
        val gateway = (status.value as? ItemState.Collected)?.value ?: return
        session.send(GatewaySelectedEvent(gateway))
    }
}

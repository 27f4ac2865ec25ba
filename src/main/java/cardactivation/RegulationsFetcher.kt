/*
 * Fetches regulations for one gateway id through the session's current regulations service and
 * wraps them in RegulationsUI.
 */
package cardactivation

import eu.quarivia.pay.sdk.model.APGateway
import app.regulation.model.RegulationsUI

class RegulationsFetcher(
    private val owner: TokenSession,
    private val gatewayId: Long,
    private val gateway: APGateway,
) {
    suspend fun fetch(): RegulationsUI {
        val regulationsService = owner.regulationsUseCaseState.value.repository
        val regulations = regulationsService.getRegulations(gatewayId)
        val regulationsUI = RegulationsUI(regulations)
        // Only payer-service regulations select the gateway on the session; otherwise the
        // session's selection is left untouched.
        if (regulationsUI.isPayerService()) {
            owner.selectGateway(gateway)
        }
        return regulationsUI
    }
}

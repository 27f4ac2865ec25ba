/*
 * Finds one gateway of the gateway list by its id; EMPTY_GATEWAYS_ERROR when the list lacks it.
 */
package app.domain

import app.error.GatewayError
import app.error.GatewayErrorType
import eu.quarivia.pay.sdk.domain.repository.ApiRepository
import eu.quarivia.pay.sdk.model.APGateway

class GetGatewayUseCase {

    val repository: ApiRepository by lazy { registeredApiRepository() }

    suspend operator fun invoke(gatewayId: Long): APGateway =
        repository.getGatewaysList().firstOrNull { it.gatewayId == gatewayId }
            ?: throw GatewayError(
                GatewayErrorType.EMPTY_GATEWAYS_ERROR,
                Throwable("Gateway $gatewayId is not available")
            )
}

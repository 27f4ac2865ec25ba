/*
 * Lists the gateways offered to the payer (cached, then from the backend).
 */
package app.domain

import eu.quarivia.pay.sdk.domain.repository.ApiRepository
import eu.quarivia.pay.sdk.model.APGateway

class GetGatewaysUseCase {

    val repository: ApiRepository by lazy { registeredApiRepository() }

    suspend operator fun invoke(): List<APGateway> = repository.getGatewaysList()
}

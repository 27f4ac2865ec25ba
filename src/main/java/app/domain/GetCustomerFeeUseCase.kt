/*
 * Asks the backend for the customer fee of paying an amount through one gateway.
 */
package app.domain

import eu.quarivia.pay.sdk.domain.repository.ApiRepository
import eu.quarivia.pay.sdk.model.APCustomerFee
import java.math.BigDecimal

class GetCustomerFeeUseCase {

    val repository: ApiRepository by lazy { registeredApiRepository() }

    suspend operator fun invoke(gatewayId: Long, amount: BigDecimal): APCustomerFee =
        repository.getCustomerFee(gatewayId, amount)
}

/*
 * Loads a gateway's customer fee through the registered GetCustomerFeeUseCase. The blocking form
 * returns null instead of throwing.
 */
package app.usecase

import app.domain.GetCustomerFeeUseCase
import app.domain.registeredUseCase
import app.log.Logger
import eu.quarivia.pay.sdk.model.APCustomerFee
import java.math.BigDecimal

/**
 * Retrieve customer fee (suspend)
 */
suspend fun customerFeeSuspend(gatewayId: Long, amount: BigDecimal): APCustomerFee {
    return registeredUseCase<GetCustomerFeeUseCase>()(gatewayId, amount)
}

/**
 * Retrieve customer fee; null on failure
 */
suspend fun customerFeeBlocking(gatewayId: Long, amount: BigDecimal): APCustomerFee? =
    try {
        customerFeeSuspend(gatewayId, amount)
    } catch (e: Exception) {
        Logger.logException("customerFeeBlocking", e)
        null
    }

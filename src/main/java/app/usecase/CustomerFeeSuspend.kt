/*
 * Loads a gateway's customer fee through the registered GetCustomerFeeUseCase. The blocking form
 * returns null instead of throwing.
 */
package app.usecase

import app.config.ServiceRegistry
import app.domain.GetCustomerFeeUseCase
import app.error.ErrorMapper
import app.log.Logger
import eu.quarivia.pay.sdk.model.APCustomerFee
import java.math.BigDecimal

/**
 * Retrieve customer fee (suspend)
 */
suspend fun customerFeeSuspend(gatewayId: Long, amount: BigDecimal): APCustomerFee {
    val getCustomerFee = try {
        ServiceRegistry.services[GetCustomerFeeUseCase::class.java.simpleName] as GetCustomerFeeUseCase
    } catch (e: Exception) {
        throw ErrorMapper.map(GetCustomerFeeUseCase::class.java)
    }
    return getCustomerFee(gatewayId, amount)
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

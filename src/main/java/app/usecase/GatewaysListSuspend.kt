/*
 * Loads the gateway list through the registered GetGatewaysUseCase. The blocking form, run by
 * Autopay's blocking methods, returns null instead of throwing.
 */
package app.usecase

import app.config.ServiceRegistry
import app.domain.GetGatewaysUseCase
import app.error.ErrorMapper
import app.log.Logger
import eu.quarivia.pay.sdk.model.APGateway

/**
 * Retrieve gateways list (suspend)
 */
suspend fun gatewaysListSuspend(): List<APGateway> {
    val getGateways = try {
        ServiceRegistry.services[GetGatewaysUseCase::class.java.simpleName] as GetGatewaysUseCase
    } catch (e: Exception) {
        throw ErrorMapper.map(GetGatewaysUseCase::class.java)
    }
    return getGateways()
}

/**
 * Retrieve gateways list; null on failure
 */
suspend fun gatewaysListBlocking(): List<APGateway>? =
    try {
        gatewaysListSuspend()
    } catch (e: Exception) {
        Logger.logException("gatewaysListBlocking", e)
        null
    }

/*
 * Loads the gateway list through the registered GetGatewaysUseCase. The blocking form, run by
 * Autopay's blocking methods, returns null instead of throwing.
 */
package app.usecase

import app.domain.GetGatewaysUseCase
import app.domain.registeredUseCase
import app.log.Logger
import eu.quarivia.pay.sdk.model.APGateway

/**
 * Retrieve gateways list (suspend)
 */
suspend fun gatewaysListSuspend(): List<APGateway> {
    return registeredUseCase<GetGatewaysUseCase>()()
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

/*
 * Blocking form of regulationsSuspend: returns null instead of throwing.
 */
package app.usecase

import app.log.Logger
import eu.quarivia.pay.sdk.model.APRegulation

/**
 * Retrieve regulations for a gateway; null on failure
 */
suspend fun regulationsBlocking(gatewayId: Long): List<APRegulation>? =
    try {
        regulationsSuspend(gatewayId)
    } catch (e: Exception) {
        Logger.logException("regulationsBlocking", e)
        null
    }

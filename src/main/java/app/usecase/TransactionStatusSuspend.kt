/*
 * Loads an order's status through the registered GetTransactionStatusUseCase. The blocking form
 * returns null instead of throwing.
 */
package app.usecase

import app.domain.GetTransactionStatusUseCase
import app.domain.registeredUseCase
import app.log.Logger
import eu.quarivia.pay.sdk.model.APTransactionStatus

/**
 * Check transaction status (suspend)
 */
suspend fun transactionStatusSuspend(orderId: String): APTransactionStatus {
    return registeredUseCase<GetTransactionStatusUseCase>()(orderId)
}

/**
 * Check transaction status; null on failure
 */
suspend fun transactionStatusBlocking(orderId: String): APTransactionStatus? =
    try {
        transactionStatusSuspend(orderId)
    } catch (e: Exception) {
        Logger.logException("transactionStatusBlocking", e)
        null
    }

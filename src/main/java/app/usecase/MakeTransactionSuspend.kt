/*
 * Starts a payment through the registered GetPreTransactionUseCase. The blocking form returns null
 * instead of throwing.
 */
package app.usecase

import app.domain.GetPreTransactionUseCase
import app.domain.registeredUseCase
import app.log.Logger
import eu.quarivia.pay.sdk.model.APPreTransaction
import eu.quarivia.pay.sdk.model.APTransactionData

/**
 * Make transaction (suspend)
 */
suspend fun makeTransactionSuspend(transactionData: APTransactionData): APPreTransaction {
    return registeredUseCase<GetPreTransactionUseCase>()(transactionData)
}

/**
 * Make transaction; null on failure
 */
suspend fun makeTransactionBlocking(transactionData: APTransactionData): APPreTransaction? =
    try {
        makeTransactionSuspend(transactionData)
    } catch (e: Exception) {
        Logger.logException("makeTransactionBlocking", e)
        null
    }

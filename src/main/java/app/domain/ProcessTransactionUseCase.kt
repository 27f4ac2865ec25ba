/*
 * Starts a payment through the repository it is given (Autopay.init passes the registered one).
 */
package app.domain

import eu.quarivia.pay.sdk.domain.repository.ApiRepository
import eu.quarivia.pay.sdk.model.APPreTransaction
import eu.quarivia.pay.sdk.model.APTransactionData

class ProcessTransactionUseCase(val repository: ApiRepository) {

    suspend operator fun invoke(transactionData: APTransactionData): APPreTransaction =
        repository.makePayment(transactionData)
}

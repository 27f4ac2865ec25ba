/*
 * Starts a payment and returns the backend's pre-transaction (status or redirect address).
 */
package app.domain

import eu.quarivia.pay.sdk.domain.repository.ApiRepository
import eu.quarivia.pay.sdk.model.APPreTransaction
import eu.quarivia.pay.sdk.model.APTransactionData

class GetPreTransactionUseCase {

    val repository: ApiRepository by lazy { registeredApiRepository() }

    suspend operator fun invoke(transactionData: APTransactionData): APPreTransaction =
        repository.makePayment(transactionData)
}

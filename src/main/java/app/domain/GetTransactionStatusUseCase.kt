/*
 * Asks the backend for the status of one order.
 */
package app.domain

import eu.quarivia.pay.sdk.domain.repository.ApiRepository
import eu.quarivia.pay.sdk.model.APTransactionStatus

class GetTransactionStatusUseCase {

    val repository: ApiRepository by lazy { registeredApiRepository() }

    suspend operator fun invoke(orderId: String): APTransactionStatus = repository.checkTransactionStatus(orderId)
}

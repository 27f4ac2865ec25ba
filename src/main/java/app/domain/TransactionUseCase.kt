/*
 * The card steps before a card payment: the DCC check and the card payment token.
 */
package app.domain

import app.model.DccResult
import app.model.DccState
import eu.quarivia.pay.sdk.domain.repository.ApiRepository
import eu.quarivia.pay.sdk.model.APCardData
import eu.quarivia.pay.sdk.model.APRecurringAction
import java.math.BigDecimal

class TransactionUseCase {

    val repository: ApiRepository by lazy { registeredApiRepository() }

    suspend fun checkDcc(amount: BigDecimal, cardData: APCardData, recurringAction: APRecurringAction?): DccResult =
        repository.checkDccState(amount, cardData, recurringAction)

    /** dccCurrency and dccUuid come from the DccResult when the payer accepted the conversion. */
    suspend fun paymentToken(cardData: APCardData, dccState: DccState, dccCurrency: String?, dccUuid: String?): String =
        repository.getCardPaymentToken(cardData, dccState, dccCurrency, dccUuid)
}

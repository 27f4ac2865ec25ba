/*
 * Declares the suspend operations that reach the payment backend: listing gateways, fetching
 * customer fees and regulations, starting a payment, polling transaction status, checking DCC
 * state and obtaining a card payment token. Every call suspends, so callers must run it from a
 * coroutine, and results come back as the SDK and app model types.
 */
package eu.quarivia.pay.sdk.domain.repository

import app.model.DccResult
import app.model.DccState
import app.model.RegulationsList
import eu.quarivia.pay.sdk.model.APCardData
import eu.quarivia.pay.sdk.model.APCustomerFee
import eu.quarivia.pay.sdk.model.APGateway
import eu.quarivia.pay.sdk.model.APPreTransaction
import eu.quarivia.pay.sdk.model.APRecurringAction
import eu.quarivia.pay.sdk.model.APTransactionData
import eu.quarivia.pay.sdk.model.APTransactionStatus
import java.math.BigDecimal

interface ApiRepository {

    suspend fun getGatewaysList(): List<APGateway>

    suspend fun getCustomerFee(gatewayId: Long, amount: BigDecimal): APCustomerFee

    suspend fun getRegulations(gatewayId: Long): RegulationsList

    suspend fun makePayment(transactionData: APTransactionData): APPreTransaction

    /**
     * The annotation makes Java callers see a checked Exception; Kotlin callers still get no
     * compile-time check.
     */
    @Throws(Exception::class)
    suspend fun checkTransactionStatus(orderId: String): APTransactionStatus

    suspend fun checkDccState(
        amount: BigDecimal,
        cardData: APCardData,
        recurringAction: APRecurringAction?
    ): DccResult

    /**
     * The currency and uuid may be null and are passed beside the DCC state; the token comes back
     * as a plain String.
     */
    suspend fun getCardPaymentToken(
        cardData: APCardData,
        dccState: DccState,
        dccCurrency: String?,
        dccUuid: String?
    ): String
}

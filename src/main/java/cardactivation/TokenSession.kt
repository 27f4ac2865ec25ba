/*
 * The card activation box's view model. On creation it loads the card gateway; the box then asks
 * for the gateway's regulations and, for payer-service regulations, its customer fee. A
 * CardPaymentEvent gets a card payment token and pays a small activation amount that registers the
 * card and is refunded. The outcome goes to the host's callbacks. Requests run through
 * RequestRunner with the use cases Autopay.init registered in ServiceRegistry.
 */
package cardactivation

import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import app.config.GooglePayConfig
import app.domain.GetCustomerFeeUseCase
import app.domain.GetGatewaysUseCase
import app.domain.GetPreTransactionUseCase
import app.domain.GetRegulationsUseCase
import app.domain.TransactionUseCase
import app.domain.registeredUseCase
import app.error.GatewayError
import app.error.GatewayErrorType
import app.model.DccState
import app.regulation.model.RegulationsUI
import app.regulation.ui.CardPaymentEvent
import app.regulation.ui.Event
import app.regulation.ui.GatewayInfoEvent
import app.regulation.ui.GatewaySelectedEvent
import app.regulation.ui.RetryAction
import app.style.RequestRunner
import eu.quarivia.pay.sdk.Autopay
import eu.quarivia.pay.sdk.model.APCustomerFee
import eu.quarivia.pay.sdk.model.APGateway
import eu.quarivia.pay.sdk.model.APGatewayPaymentGroup
import eu.quarivia.pay.sdk.model.APGatewayType
import eu.quarivia.pay.sdk.model.APPreTransaction
import eu.quarivia.pay.sdk.model.APRecurringAction
import eu.quarivia.pay.sdk.model.APResult
import eu.quarivia.pay.sdk.model.APTransactionData
import java.math.BigDecimal
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import state.ItemState

open class TokenSession : ViewModel() {

    var onActivationDone: (PaymentResult) -> Unit = {}
    var onActivationError: (PaymentResult) -> Unit = {}

    /** Gets the address of an activation that continues outside the box (3-D Secure). */
    var onPaymentRequest: ((WalletPaymentData) -> Unit)? = null

    /** The host's token; a non-null one is applied as Autopay.updateToken applies it. */
    var token: String? = null
        set(value) {
            field = value
            if (value != null) Autopay.updateToken(value)
        }

    protected val gatewayState = MutableStateFlow<ItemState<APGateway>>(ItemState.Idle)
    protected val regulationsState = MutableStateFlow<ItemState<RegulationsUI>>(ItemState.Idle)
    protected val customerFeeState = MutableStateFlow<ItemState<APCustomerFee>>(ItemState.Idle)
    protected val activationState = MutableStateFlow<ItemState<APPreTransaction>>(ItemState.Idle)
    private val loadingState = MutableStateFlow(false)

    val gatewayFlow: StateFlow<ItemState<APGateway>> = gatewayState
    val regulationsFlow: StateFlow<ItemState<RegulationsUI>> = regulationsState
    val customerFeeFlow: StateFlow<ItemState<APCustomerFee>> = customerFeeState
    val activationFlow: StateFlow<ItemState<*>> = activationState

    /** Read by RegulationsFetcher; looked up on first read, so before Autopay.init the request fails. */
    val regulationsUseCaseState: State<GetRegulationsUseCase> by lazy {
        mutableStateOf(registeredUseCase<GetRegulationsUseCase>())
    }

    init {
        send(RetryAction)
    }

    open fun send(event: Event) {
        when (event) {
            is CardPaymentEvent -> activate(event)
            is RetryAction -> loadGateway()
            is GatewayInfoEvent -> selectGateway(event.gateway)
            is GatewaySelectedEvent -> loadRegulations(event.gateway)
        }
    }

    /** The gateway to pay with: loads its customer fee for the activation amount. */
    fun selectGateway(gateway: APGateway) = load(customerFeeState, TokenExpiryReference(this)) {
        registeredUseCase<GetCustomerFeeUseCase>()(gateway.gatewayId, ACTIVATION_AMOUNT)
    }

    /** Every failed load ends here once its state is marked failed; an expired token is reported. */
    fun handleExpiredToken(throwable: Throwable) {
        if ((throwable as? GatewayError)?.type == GatewayErrorType.EXPIRED_TOKEN_ERROR) {
            onActivationError(PaymentResult(error = throwable))
        }
    }

    private fun loadGateway() = load(gatewayState, TokenExpiryCallback(this)) {
        registeredUseCase<GetGatewaysUseCase>()().firstOrNull { it.gatewayType == APGatewayType.CARD }
            ?: throw GatewayError(
                GatewayErrorType.EMPTY_GATEWAYS_ERROR,
                Throwable("No card gateway is available")
            )
    }

    private fun loadRegulations(gateway: APGateway) = load(regulationsState, TokenExpiryHandler(this)) {
        RegulationsFetcher(this, gateway.gatewayId, gateway).fetch()
    }

    /** The state shows loading, then the answer, or a failure whose error goes on to onError. */
    private fun <T> load(
        state: MutableStateFlow<ItemState<T>>,
        onError: (Throwable) -> Unit,
        block: suspend () -> T,
    ) {
        state.value = ItemState.ImageLoading()
        RequestRunner.launch(this, loadingState, { e ->
            state.value = ItemState.Failed(e)
            onError(e)
        }) {
            state.value = ItemState.ActionRequired(block())
        }
    }

    /**
     * A failed payment (FAILURE) goes to onActivationError, one that continues at an address to
     * onPaymentRequest when the host set it, any other to onActivationDone.
     */
    private fun activate(event: CardPaymentEvent) {
        activationState.value = ItemState.ImageLoading()
        RequestRunner.launch(this, loadingState, ::reportActivationError) {
            val paymentToken = registeredUseCase<TransactionUseCase>()
                .paymentToken(event.cardData, DccState.NOT_AVAILABLE, null, null)
            val preTransaction = registeredUseCase<GetPreTransactionUseCase>()(
                APTransactionData(
                    gatewayId = event.gateway.gatewayId,
                    // a new 32-character id, made like the request message ids
                    orderId = GooglePayConfig.sourceId,
                    amount = ACTIVATION_AMOUNT,
                    currency = event.currency ?: GooglePayConfig.currencies().first(),
                    customerEmail = event.cardData.email,
                    paymentToken = paymentToken,
                    recurringAction = APRecurringAction.INIT_WITH_REFUND,
                    regulationParams = regulationsState.value.value
                        ?.regulationAcceptanceParams(APGatewayPaymentGroup.CARD).orEmpty(),
                )
            )
            activationState.value = ItemState.Collected(preTransaction)
            val redirectUrl = preTransaction.redirectUrl
            val paymentRequest = onPaymentRequest
            when {
                preTransaction.status == APResult.FAILURE -> onActivationError(PaymentResult(preTransaction))
                redirectUrl != null && paymentRequest != null ->
                    paymentRequest(WalletPaymentData(redirectUrl, preTransaction))
                else -> onActivationDone(PaymentResult(preTransaction))
            }
        }
    }

    private fun reportActivationError(throwable: Throwable) {
        activationState.value = ItemState.Failed(throwable)
        onActivationError(PaymentResult(error = throwable))
    }

    private companion object {
        /** Charged to verify the card and refunded (APRecurringAction.INIT_WITH_REFUND). */
        val ACTIVATION_AMOUNT: BigDecimal = BigDecimal.ONE
    }
}

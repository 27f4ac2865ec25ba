/*
 * The view model of GatewayListScreen. It loads the gateways through the use cases that
 * Autopay.init registered, keeps where the screen stands (APSdkState) and the load state of the
 * selected gateway's regulations, customer fee, DCC offer and payment, and turns every event the
 * sections send into requests. Each payment ends at the host's callbacks: onPreTransactionDone or
 * onPreTransactionError, then onPaymentAction when the payment continues at an address;
 * onPaymentStateChange follows every change of the screen's state.
 */
package app.regulation.ui

import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshotFlow
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.config.GooglePayConfig
import app.domain.GetCustomerFeeUseCase
import app.domain.GetGatewaysUseCase
import app.domain.GetRegulationsUseCase
import app.domain.ProcessTransactionUseCase
import app.domain.TransactionUseCase
import app.domain.registeredUseCase
import app.log.Logger
import app.model.DccState
import app.style.AmountState
import app.style.RequestRunner
import eu.quarivia.pay.sdk.Autopay
import eu.quarivia.pay.sdk.model.APError
import eu.quarivia.pay.sdk.model.APErrorType
import eu.quarivia.pay.sdk.model.APGateway
import eu.quarivia.pay.sdk.model.APRecurringAction
import eu.quarivia.pay.sdk.model.APSdkState
import eu.quarivia.pay.sdk.model.APTransactionData
import googlepay.ui.ForceStateEvent
import googlepay.ui.PayTokenAddedEvent
import googlepay.ui.PayTokenEvent
import java.math.BigDecimal
import java.util.UUID
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import state.ItemState

/**
 * The screen must set the callbacks and the amount fields and then set initialized to true; until
 * then the callbacks are no-ops and no gateway load starts.
 */
class PaymentBoxState(val storage: SavedStateHandle) : ViewModel() {

    var onPaymentStateChange: (ListAction) -> Unit = {}
    var onPreTransactionDone: (ListAction) -> Unit = {}
    var onPreTransactionError: (ListAction) -> Unit = {}
    /**
     * While this is null, a result with a redirect address still reaches onPreTransactionDone but
     * is not forwarded any further.
     */
    var onPaymentAction: ((ListAction) -> Unit)? = null
    var amount: BigDecimal = BigDecimal.ZERO
    val initialized = mutableStateOf(false)
    var paymentNote: String? = null
    var paymentSummary: String = ""
    var paymentTitle: String? = null
    var paymentDescription: String? = null

    /** True while a request of this screen runs. */
    val loadingState = MutableStateFlow(false)

    /**
     * This is a Lazy object, not a delegate: the lookup happens, and can throw, only when value is
     * first read.
     */
    val regulationsUseCase = lazy { registeredUseCase<GetRegulationsUseCase>() }

    /**
     * Starts in the loading state, so the list shows progress before the first request; the other
     * item states start Idle.
     */
    private val gateways = MutableStateFlow<ItemState<List<APGateway>>>(ItemState.ImageLoading<Nothing>())
    private val sdkState = MutableStateFlow<APSdkState>(APSdkState.APGatewaysLoading)
    private val regulations = MutableStateFlow<AmountState>(ItemState.Idle)
    private val fee = MutableStateFlow<AmountState>(ItemState.Idle)
    private val dcc = MutableStateFlow<AmountState>(ItemState.Idle)

    /** The payment of the selected gateway. */
    val paymentState = MutableStateFlow<AmountState>(ItemState.Idle)

    /** Set when a payment went through, so the open section resets itself and clears the selection. */
    private val accepted = MutableStateFlow(false)

    val sdkStateFlow: StateFlow<APSdkState> = sdkState
    val totalStateFlow: StateFlow<AmountState> = paymentState
    val acceptedFlow: StateFlow<Boolean> = accepted
    /**
     * bnplStateFlow exposes dcc, the DCC offer that opens the conversion dialog.
     */
    val bnplStateFlow: StateFlow<AmountState> = dcc

    fun gatewaysStateFlow(): StateFlow<ItemState<List<APGateway>>> = gateways

    /** The selected gateway's regulations. */
    fun amountStateFlow(): StateFlow<AmountState> = regulations

    /** The selected gateway's customer fee. */
    fun mainFeeStateFlow(): StateFlow<AmountState> = fee

    init {
        // The first load waits until GatewayListScreen has handed over the host's callbacks.
        viewModelScope.launch {
            // snapshotFlow emits the current value first, so a screen that set initialized before
            // this coroutine started is not missed; the wait is cancelled with viewModelScope if
            // the value never turns true.
            snapshotFlow { initialized.value }.first { it }
            loadGateways()
        }
    }

    /**
     * Events of any other type fall through the when and are ignored.
     */
    fun dispatch(event: Any) {
        when (event) {
            is GatewayListEvent -> event.gateways.firstOrNull()?.let {
                // Opens the first gateway's group with no gateway chosen; an empty list leaves all
                // state as it is.
                clearItems()
                setSdkState(APSdkState.APGatewaySelected(it.group, null))
            }
            is GatewaySelectedEvent -> select(event.gateway)
            is GatewayInfoEvent -> request { loadPaymentData(event.gateway) }
            // Back and Close lead to the same reset as an explicit clear.
            ClearSelectionEvent, ListAction.Back, ListCloseAction.Close -> clearSelection()
            RetryAction -> loadGateways()
            is AcceptEvent -> pay(event.gateway, blikCode = event.code) { event.token }
            is GatewayPaymentRequest -> pay(event.gateway)
            is CardPaymentEvent -> checkDcc(event)
            is DccPaymentEvent -> {
                // The offer is cleared first so the dialog closes; the card token is then fetched
                // inside pay, using the dialog's currency and uuid.
                dcc.value = ItemState.Idle
                pay(event.gateway, recurringAction(event.autoPayment)) {
                    registeredUseCase<TransactionUseCase>().paymentToken(
                        event.cardData, event.choice, event.dccData.currency, event.dccData.uuid
                    )
                }
            }
            // Dismissing drops the offer without paying.
            DccDismissedEvent -> dcc.value = ItemState.Idle
            is PayTokenEvent -> if (event.token == null) paymentState.value = ItemState.Idle
            is PayTokenAddedEvent -> selectedGateway()?.let { pay(it) { event.payToken } }
            is ForceStateEvent -> onPaymentStateChange(ListAction.StateChange(sdkState.value))
        }
    }

    /** Loads the customer fee of the gateway for the screen's amount. */
    suspend fun loadPaymentData(gateway: APGateway) {
        // failing rethrows after marking fee Failed, so the assignment below happens only when
        // there is a result.
        fee.value = ItemState.ImageLoading<Nothing>()
        fee.value = failing(fee) {
            ItemState.ActionRequired(registeredUseCase<GetCustomerFeeUseCase>()(gateway.gatewayId, amount))
        }
    }

    /**
     * Where every failed request of the screen ends. An expired token is reported to the host,
     * which can then call Autopay.updateToken.
     */
    fun handleExpiredToken(e: Throwable) {
        // Every failure is logged; only an APError of type EXPIRED_TOKEN_ERROR is passed to
        // onPreTransactionError here, and pay reports its other APErrors itself.
        Logger.logException(TAG, e)
        if ((e as? APError)?.type == APErrorType.EXPIRED_TOKEN_ERROR) {
            onPreTransactionError(ListAction.PreTransactionError(e))
        }
    }

    private fun loadGateways() {
        // The state goes to loading and the host is told before the request starts, so a retry
        // shows progress at once.
        gateways.value = ItemState.ImageLoading<Nothing>()
        setSdkState(APSdkState.APGatewaysLoading)
        request {
            // On failure gateways is left Failed and the exception leaves the block, so neither
            // line below runs.
            val list = failing(gateways) { registeredUseCase<GetGatewaysUseCase>()() }
            gateways.value = ItemState.Collected(list)
            // Groups keep the order of their first gateway: gateways of groups A, B, A give [A,
            // B].
            setSdkState(APSdkState.APGatewaysList(list.map { it.group }.distinct()))
        }
    }

    private fun select(gateway: APGateway) {
        // An open section keeps its group even when the gateway belongs to another one; with no
        // section open, the gateway's own group is used.
        val group = (sdkState.value as? APSdkState.APGatewaySelected)?.group ?: gateway.group
        setSdkState(APSdkState.APGatewaySelected(group, gateway))
        // The fee of a previous gateway is dropped; it loads again only on GatewayInfoEvent.
        fee.value = ItemState.Idle
        regulations.value = ItemState.ImageLoading<Nothing>()
        request {
            regulations.value = failing(regulations) { ItemState.ActionRequired(RegulationsLoader(this, gateway).load()) }
        }
    }

    private fun checkDcc(event: CardPaymentEvent) {
        // Computed once, so the DCC check and the payment use the same recurring action.
        val recurringAction = recurringAction(event.autoPayment)
        dcc.value = ItemState.ImageLoading<Nothing>()
        request {
            val result = failing(dcc) { registeredUseCase<TransactionUseCase>().checkDcc(amount, event.cardData, recurringAction) }
            // Only AVAILABLE waits for the payer's choice; any other state pays at once with that
            // state and no DCC currency or uuid.
            if (result.state == DccState.AVAILABLE) {
                // The dialog opens and its choice comes back as DccPaymentEvent.
                dcc.value = ItemState.Collected(result)
            } else {
                dcc.value = ItemState.Idle
                // pay starts its own request, so this one ends while the payment runs.
                pay(event.gateway, recurringAction) {
                    registeredUseCase<TransactionUseCase>().paymentToken(event.cardData, result.state, null, null)
                }
            }
        }
    }

    private fun pay(
        gateway: APGateway,
        recurringAction: APRecurringAction? = null,
        blikCode: String? = null,
        paymentToken: suspend () -> String? = { null },
    ) {
        val group = (sdkState.value as? APSdkState.APGatewaySelected)?.group ?: gateway.group
        // The acceptance params are read now, before the request starts; when no regulations are
        // loaded they are empty.
        val params = regulations.value.regulationsUi()?.regulationAcceptanceParams(group).orEmpty()
        paymentState.value = ItemState.ImageLoading<Nothing>()
        request {
            try {
                // paymentToken() is called inside this mapped block, so its failures go the same
                // way as the payment's.
                val preTransaction = Autopay.executeWithErrorMapping {
                    // orderId is a new UUID's 32 hex digits cut to the first 20; currency is the
                    // first configured currency, and first() throws NoSuchElementException when
                    // none is configured.
                    registeredUseCase<ProcessTransactionUseCase>()(
                        APTransactionData(
                            gatewayId = gateway.gatewayId,
                            orderId = UUID.randomUUID().toString().replace("-", "").take(20),
                            amount = amount,
                            currency = GooglePayConfig.currencies().first(),
                            description = paymentDescription,
                            title = paymentTitle,
                            note = paymentNote,
                            blikCode = blikCode,
                            paymentToken = paymentToken(),
                            recurringAction = recurringAction,
                            regulationParams = params,
                        )
                    )
                }
                // On success the order is: payment state, the accepted flag, onPreTransactionDone,
                // and then onPaymentAction, only when the pre-transaction has a redirect address
                // and the host set that callback.
                paymentState.value = ItemState.Collected(preTransaction)
                accepted.value = true
                onPreTransactionDone(ListAction.PreTransactionDone(preTransaction))
                if (preTransaction.redirectUrl != null) onPaymentAction?.invoke(ListAction.PaymentAction(preTransaction))
            } catch (e: APError) {
                paymentState.value = ItemState.Failed<Nothing>(e)
                // handleExpiredToken reports an expired token itself.
                if (e.type != APErrorType.EXPIRED_TOKEN_ERROR) onPreTransactionError(ListAction.PreTransactionError(e))
                // Rethrown so the request runner also sees the failure.
                throw e
            }
        }
    }

    private fun clearSelection() {
        clearItems()
        accepted.value = false
        // The list state comes back only when gateways hold a list; otherwise sdkState stays as it
        // was.
        gateways.value.getOrNull()?.let { list -> setSdkState(APSdkState.APGatewaysList(list.map { it.group }.distinct())) }
    }

    /**
     * Leaves accepted and sdkState alone; the callers set those themselves.
     */
    private fun clearItems() {
        regulations.value = ItemState.Idle
        fee.value = ItemState.Idle
        dcc.value = ItemState.Idle
        paymentState.value = ItemState.Idle
    }

    /**
     * Null when no section is open or the open section has no gateway chosen yet.
     */
    private fun selectedGateway(): APGateway? = (sdkState.value as? APSdkState.APGatewaySelected)?.gateway

    /**
     * Every state change passes through here, so the host hears each one, repeats included.
     */
    private fun setSdkState(state: APSdkState) {
        sdkState.value = state
        onPaymentStateChange(ListAction.StateChange(state))
    }

    /**
     * autoPayment true asks for INIT_WITH_PAYMENT; false sends no recurring action.
     */
    private fun recurringAction(autoPayment: Boolean) = if (autoPayment) APRecurringAction.INIT_WITH_PAYMENT else null

    /**
     * All requests share loadingState and the same ExpiredTokenRef2 that wraps this view model.
     */
    private fun request(block: suspend () -> Unit) = RequestRunner.launch(this, loadingState, ExpiredTokenRef2(this), block)

    /** Runs block with errors mapped to APError; a failure leaves target failed and is rethrown. */
    private suspend fun <R> failing(target: MutableStateFlow<in ItemState<Nothing>>, block: suspend () -> R): R =
        try {
            Autopay.executeWithErrorMapping { block() }
        } catch (e: APError) {
            // target accepts any ItemState flow, since Failed<Nothing> fits every item type.
            target.value = ItemState.Failed<Nothing>(e)
            throw e
        }

    private companion object {
        const val TAG = "PaymentBoxState"
    }
}

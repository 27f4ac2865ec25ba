/*
 * Builds a composable payment-method picker. GatewayListScreen uses a supplied PaymentBoxState, or
 * remembers a new one and copies the amount, texts and callbacks into it. GatewayListContent then
 * renders the gateway list or an error, depending on the state's gateway flow.
 * GatewayListContentLambda collects the fee, total, SDK-state, accepted and bnpl flows as
 * lifecycle-aware State holders, and GatewayListContentBody unwraps them for GatewayListBox, which
 * draws one section per visible group. Every user action in the sections, title and retry buttons
 * goes through one Action that forwards to state.dispatch.
 */
package app.regulation.ui

import androidx.activity.compose.BackHandler
import androidx.activity.compose.LocalActivity
import androidx.activity.compose.LocalOnBackPressedDispatcherOwner
import androidx.compose.animation.AnimatedContent
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import app.config.GooglePayConfig
import app.error.GatewayError
import app.error.GatewayErrorType
import components.ErrorMessageView
import components.GatewayListSummary
import components.LoadingIndicator
import theme.BoxSize
import theme.Dimens
import theme.Separators
import app.regulation.model.RegulationsUI
import state.ItemState
import app.style.AmountState
import app.style.StyleProvider
import app.style.rememberPaymentBoxState
import bank.ui.bankTransferGatewayBox
import blik.views.BLIKGatewayBox
import eu.quarivia.pay.sdk.R
import eu.quarivia.pay.sdk.model.APGateway
import eu.quarivia.pay.sdk.model.APGatewayPaymentGroup
import eu.quarivia.pay.sdk.model.APGatewayType
import eu.quarivia.pay.sdk.model.APSdkState
import googlepay.ui.GooglePayPaymentBox
import intent.state.CardGatewayBox
import java.math.BigDecimal
import scan.GooglePayGateway
import visa.VisaPaymentBox

// Top-level screen composable
@Composable
fun GatewayListScreen(
    amount: BigDecimal,
    paymentSummary: String,
    visibleGateways: List<APGatewayPaymentGroup>,
    paymentTitle: String?,
    paymentDescription: String?,
    paymentNote: String?,
    onPaymentStateChange: (ListAction) -> Unit,
    onPreTransactionDone: (ListAction) -> Unit,
    onPreTransactionError: (ListAction) -> Unit,
    onPaymentAction: ((ListAction) -> Unit)?,
    isInspection: Boolean = LocalInspectionMode.current,
    state: PaymentBoxState? = null,
) {
    // A state passed by the caller is used as is, and none of the values below are written into
    // it. Because apply runs outside remember, a remembered state is refreshed with the current
    // arguments and marked initialized on every recomposition, not only the first.
    val freshState = state ?: rememberPaymentBoxState(isInspection).apply {
        this.onPaymentStateChange = onPaymentStateChange
        this.onPreTransactionDone = onPreTransactionDone
        this.onPreTransactionError = onPreTransactionError
        this.onPaymentAction = onPaymentAction
        this.amount = amount
        this.initialized.value = true
        this.paymentNote = paymentNote
        this.paymentSummary = paymentSummary
        this.paymentTitle = paymentTitle
        this.paymentDescription = paymentDescription
    }

    // The arguments are positional, so their order must match GatewayListContent's parameter list.
    // Only freshState affects what is drawn further down; the callbacks reach the UI through it.
    GatewayListContent(
        amount, paymentSummary, visibleGateways, paymentTitle, paymentDescription,
        paymentDescription, onPaymentStateChange, onPreTransactionDone,
        onPreTransactionError, onPaymentAction, isInspection, freshState
    )
}

// Content variant with callbacks
@Composable
fun GatewayListContent(
    amount: BigDecimal,
    paymentSummary: String,
    visibleGroups: List<APGatewayPaymentGroup>,
    paymentTitle: String?,
    paymentDescription: String?,
    paymentNote: String?,
    onPaymentStateChange: (ListAction) -> Unit,
    onPreTransactionDone: (ListAction) -> Unit,
    onPreTransactionError: (ListAction) -> Unit,
    onPaymentAction: ((ListAction) -> Unit)?,
    isInspection: Boolean,
    state: PaymentBoxState,
) {
    // The gateways flow is collected only while the lifecycle is at least STARTED. The success
    // branch receives the gateway list as it and shows the picker. The second lambda draws
    // nothing. The third shows ErrorContent with the error and ignores its second argument.
    state.gatewaysStateFlow().collectAsStateWithLifecycle().value.render(
        onSuccess = {
            GatewayListContentLambda(
                state, isInspection, paymentSummary, visibleGroups,
                amount, it
            )
        },
        {},
        { e, _ -> ErrorContent(state, e) },
    )
}

@Composable
fun GatewayListContentLambda(
    state: PaymentBoxState,
    isInspection: Boolean,
    paymentSummary: String,
    visibleGroups: List<APGatewayPaymentGroup>,
    amount: BigDecimal,
    gateways: List<APGateway>,
) {
    // Remembering the owner keeps one PaymentLifecycleOwner across recompositions, so both locals
    // provided below point at the same object.
    val paymentLifecycleOwner = remember { PaymentLifecycleOwner() }
    val onBackDispatcher = LocalOnBackPressedDispatcherOwner.current
    // The names do not follow the flows: amountStateValue reads mainFeeStateFlow and
    // customerFeeValue reads amountStateFlow. GatewayListBox receives them in that order as
    // amountState and customerFeeState, so keep this mapping when changing either.
    val amountStateValue = state.mainFeeStateFlow().collectAsStateWithLifecycle()
    val sdkStateValue = state.sdkStateFlow.collectAsStateWithLifecycle()
    val customerFeeValue = state.amountStateFlow().collectAsStateWithLifecycle()
    val totalCostValue = state.totalStateFlow.collectAsStateWithLifecycle()
    val acceptedValue = state.acceptedFlow.collectAsStateWithLifecycle()
    val bnplValue = state.bnplStateFlow.collectAsStateWithLifecycle()
    // In inspection mode without a back dispatcher, a stand-in owner provides back handling and lifecycle
    if (!isInspection || onBackDispatcher != null) {
        // Both branches render the same body. The else branch runs only when isInspection is true
        // and no dispatcher owner exists; for example, isInspection false always takes this
        // branch, even with a null dispatcher.
        GatewayListContentBody(
            state, gateways, paymentSummary,
            visibleGroups, amount, isInspection,
            sdkStateValue, amountStateValue, customerFeeValue,
            totalCostValue, bnplValue, acceptedValue,
        )
    } else {
        // The flows above were already collected with the outer lifecycle owner, so only code
        // inside this block sees paymentLifecycleOwner. This includes the BackHandler in
        // GatewayListBox, which needs a dispatcher owner.
        CompositionLocalProvider(
            LocalOnBackPressedDispatcherOwner provides paymentLifecycleOwner,
            LocalLifecycleOwner provides paymentLifecycleOwner,
        ) {
            GatewayListContentBody(
                state, gateways, paymentSummary, visibleGroups,
                amount, isInspection,
                sdkStateValue, amountStateValue, customerFeeValue,
                totalCostValue, bnplValue, acceptedValue,
            )
        }
    }
}

/**
 * The State holders are read here rather than higher up, so a change in any of the six flows
 * recomposes this body and GatewayListBox receives plain values.
 */
@Composable
fun GatewayListContentBody(
    state: PaymentBoxState,
    gateways: List<APGateway>,
    paymentSummary: String,
    visibleGroups: List<APGatewayPaymentGroup>,
    amount: BigDecimal,
    isInspection: Boolean,
    sdkStateValue: State<APSdkState>,
    amountStateValue: State<AmountState>,
    customerFeeValue: State<AmountState>,
    totalCostValue: State<AmountState>,
    bnplValue: State<AmountState>,
    acceptedValue: State<Boolean>,
) {
    // remember(state) keeps the same bound reference to state::dispatch while state is unchanged.
    // This keeps onAction, and the remember(onAction) keys inside GatewayListBox, stable across
    // recompositions.
    GatewayListBox(
        gateways,
        paymentSummary,
        visibleGroups,
        sdkStateValue.value,
        remember(state) { state::dispatch },
        amountStateValue.value,
        customerFeeValue.value,
        totalCostValue.value,
        bnplValue.value,
        acceptedValue.value,
        amount,
        isInspection,
    )
}

// Gateway list rendering core
@Composable
fun GatewayListBox(
    gateways: List<APGateway>,
    paymentSummary: String,
    visibleGroups: List<APGatewayPaymentGroup>,
    state: APSdkState,
    onAction: Action,
    amountState: AmountState,
    customerFeeState: AmountState,
    totalCostState: AmountState,
    bnplState: AmountState,
    acceptedState: Boolean,
    amount: BigDecimal,
    isInspection: Boolean,
) {
    val activity = LocalActivity.current
    // A GooglePayGateway is built from the current activity on every recomposition. It is null
    // when LocalActivity provides none, and the Google Pay section is then never shown.
    val googlePayScan = activity?.let { GooglePayGateway(it) }
    val hasGooglePay = remember { mutableStateOf(false) }
    // With the key Unit, the check runs once each time this composable enters composition.
    // hasGooglePay stays false until the check returns true, and a null scanner yields null, which
    // also leaves it false.
    LaunchedEffect(Unit) {
        hasGooglePay.value = googlePayScan?.checkAvailability() == true
    }

    // isLoading is true for APGatewaysLoading and for APGatewaysList. The handler therefore sends
    // ListAction.Back only in other SDK states; in those two states, back presses fall through to
    // other registered handlers.
    val isLoading = state is APSdkState.APGatewaysLoading || state is APSdkState.APGatewaysList
    BackHandler(
        enabled = !isLoading,
        onBack = remember(onAction) { { onAction.invoke(ListAction.Back) } },
    )

    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Summary section
        if (paymentSummary.isNotEmpty()) {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // The fee shown in the summary is taken from amountState, which carries
                // mainFeeStateFlow values.
                GatewayListSummary(
                    paymentSummary = paymentSummary,
                    amount = amount,
                    customerFee = amountState.customerFee(),
                    sdkState = state,
                )
                Separators.spacer()
            }
        }

        // Title row
        TitleBox(state = state, onAction = onAction)
        Separators.divider()

        // A section needs its group in both visibleGroups and state.groups; for example, BLIK
        // listed in visibleGroups but absent from state.groups draws no BLIK section. The sections
        // are attempted only if some gateway's group is in visibleGroups. Otherwise an error view
        // is shown whose retry dispatches RetryAction.Retry. That check ignores state.groups, so
        // every section can be skipped without the error view appearing.
        val isVisible: (APGatewayPaymentGroup) -> Boolean = {
            visibleGroups.contains(it) && state.groups.contains(it)
        }

        // Payment method sections
        if (gateways.any { it.group in visibleGroups }) {
            // BLIK
            if (isVisible(APGatewayPaymentGroup.BLIK)) {
                // Only the first BLIK gateway is shown. If the list has none, neither the box nor
                // its divider is drawn.
                gateways.find { it.group == APGatewayPaymentGroup.BLIK }
                    ?.let { gw ->
                        BLIKGatewayBox(
                            state.isGroupSelected(APGatewayPaymentGroup.BLIK),
                            gw,
                            onAction,
                            customerFeeState,
                            amountState,
                            totalCostState,
                            acceptedState,
                            messageRes = GooglePayConfig.blikContentHeader.value,
                        )
                        Separators.divider()
                    }
            }

            // Card
            if (isVisible(APGatewayPaymentGroup.CARD)) {
                // Besides every CARD gateway, any gateway of type AUTO_PAYMENT_CARD is included
                // even when it belongs to another group. The box and divider are drawn even if the
                // filter finds nothing.
                val cardGateways = gateways.filter {
                    it.group == APGatewayPaymentGroup.CARD || it.gatewayType == APGatewayType.AUTO_PAYMENT_CARD
                }
                CardGatewayBox(
                    state.isGroupSelected(APGatewayPaymentGroup.CARD),
                    cardGateways,
                    customerFeeState,
                    amountState,
                    totalCostState,
                    bnplState,
                    onAction,
                    isInspection,
                    acceptedState,
                )
                Separators.divider()
            }

            // Bank transfer
            if (isVisible(APGatewayPaymentGroup.BANK_TRANSFER)) {
                // All BANK_TRANSFER gateways go to one box, which is drawn together with its
                // divider even when the list is empty.
                val transferGateways = gateways.filter { it.group == APGatewayPaymentGroup.BANK_TRANSFER }
                bankTransferGatewayBox(
                    state.isGroupSelected(APGatewayPaymentGroup.BANK_TRANSFER),
                    transferGateways,
                    isCompact = isInspection,
                    regulations = customerFeeState as ItemState<RegulationsUI>,
                    customerFee = amountState,
                    paymentStatus = totalCostState,
                    callViewModel = onAction,
                    paymentAccepted = acceptedState,
                    contentHeader = GooglePayConfig.bankContentHeader.value,
                )
                Separators.divider()
            }

            // Visa
            if (isVisible(APGatewayPaymentGroup.VISA)) {
                // As with BLIK, only the first VISA gateway is used, and no box or divider appears
                // when there is none.
                gateways.find { it.group == APGatewayPaymentGroup.VISA }?.let { gw ->
                    VisaPaymentBox(
                        state.isGroupSelected(APGatewayPaymentGroup.VISA),
                        gw,
                        customerFeeState as ItemState<RegulationsUI>,
                        amountState,
                        totalCostState,
                        onAction,
                    )
                    Separators.divider()
                }
            }

            // Google Pay
            if (isVisible(APGatewayPaymentGroup.GOOGLE_PAY) && hasGooglePay.value && googlePayScan != null) {
                // This section needs the group to be visible, the availability check to have
                // returned true and an activity to exist. Only the first GOOGLE_PAY gateway is
                // passed, together with the summary text and base amount.
                gateways.find { it.group == APGatewayPaymentGroup.GOOGLE_PAY }?.let { gw ->
                    GooglePayPaymentBox(
                        state.isGroupSelected(APGatewayPaymentGroup.GOOGLE_PAY),
                        gw, customerFeeState, amountState, totalCostState,
                        onAction, paymentSummary, amount,
                    )
                    Separators.divider()
                }
            }
        } else {
            // No gateways -- emit error
            ErrorMessageView(
                modifier = Modifier
                    .fillMaxSize()
                    .testTag("errorNoGatewaysContent"),
                throwable = GatewayError(
                    GatewayErrorType.EMPTY_GATEWAYS_ERROR,
                    Throwable(stringResource(R.string.error_empty_gateways)),
                ),
                onRetry = remember(onAction) { { onAction.invoke(RetryAction.Retry) } },
            )
        }
        // In the APGatewaysList state the indicator is drawn below the sections, so the sections
        // stay visible while it shows.
        if (state is APSdkState.APGatewaysList) {
            LoadingIndicator()
        }
    }
}

// Error state
@Composable
fun ErrorContent(state: PaymentBoxState, e: Throwable) {
    // Retry dispatches RetryAction.Retry straight to the state. The lambda is remembered per
    // state, so it is rebuilt only when a different state is passed.
    ErrorMessageView(
        modifier = Modifier.fillMaxSize()
            .testTag("errorContent"),
        throwable = e,
        onRetry = remember(state) { { state.dispatch(RetryAction.Retry) } },
    )
}

// Title box -- animates between list and back button
@Composable
fun TitleBox(state: APSdkState, onAction: Action) {
    // The APGatewaysList state shows the list heading; every other SDK state shows a clickable row
    // leading back to the list.
    val showList = state is APSdkState.APGatewaysList
    // AnimatedContent animates only when showList flips between true and false; changes between
    // other non-list states do not animate.
    AnimatedContent(
        targetState = showList,
        label = "",
    ) { isList ->
        if (isList) {
            Box(
                modifier = Modifier.heightIn(min = BoxSize.minHeight),
                contentAlignment = Alignment.TopStart,
            ) {
                Text(
                    text = stringResource(R.string.payment_gateway_list_title),
                    modifier = Modifier.align(Alignment.CenterStart),
                    style = StyleProvider.currentStyle().typography.labelLarge(),
                )
            }
        } else {
            val backText = stringResource(R.string.payment_gateway_back_to_list)
            Row(
                modifier = Modifier.fillMaxWidth()
                    .testTag("changePaymentMethod")
                    .heightIn(min = BoxSize.minHeight)
                    .clip(shape = MaterialTheme.shapes.extraSmall)
                    .clickable { onAction.invoke(ListCloseAction.Close); onAction.invoke(ListAction.Back) }
                    .padding(vertical = Dimens.paddingVertical),
                horizontalArrangement = Arrangement.spacedBy(Dimens.spacing),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The icon reuses the row's text as its content description and takes its tint
                // from the labelMedium colour, so icon and text always match.
                Icon(
                    painterResource(R.drawable.ic_back_arrow_small),
                    contentDescription = backText,
                    tint = StyleProvider.currentStyle().typography.labelMedium().color,
                )
                Text(
                    backText,
                    style = StyleProvider.currentStyle().typography.labelMedium(),
                )
            }
        }
    }
}

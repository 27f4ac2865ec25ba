/*
 * Renders the Google Pay gateway box in Compose and starts a Google Pay payment from it.
 * GooglePayPaymentBox builds a GooglePayGateway from the current activity, registers its
 * completion and token callbacks, and hands an onPay lambda to the private Content composable.
 * Content lays out the banners, group header, regulations, fee link and pay button, choosing what
 * to show from the regulations and fee states and from the Google Pay flag in GooglePayConfig. A
 * token returned by Google Pay reaches the view model as an AcceptEvent, and a saved
 * isPaymentStarted flag blocks a second request until onComplete clears it.
 */
package googlepay.ui

import androidx.activity.compose.LocalActivity
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag

import eu.quarivia.pay.sdk.R
import eu.quarivia.pay.sdk.model.APCustomerFee
import eu.quarivia.pay.sdk.model.APGateway
import eu.quarivia.pay.sdk.model.APGatewayPaymentGroup

import app.regulation.model.BannerPosition
import app.regulation.model.RegulationsUI
import app.regulation.ui.AcceptEvent
import app.regulation.ui.GatewayInfoEvent
import app.regulation.ui.GatewayListEvent
import app.regulation.ui.GatewaySelectedEvent
import state.ItemState.ActionRequired as ActionRequiredStatus
import app.style.AmountState
import state.ItemState.ImageLoading

import app.config.GooglePayConfig

import components.ContentLink
import components.GatewayGroupHeader
import components.LoadingIndicator
import components.PayButton
import components.RegulationsBanner
import components.RegulationsBanner as RegulationsContent

import theme.BlikEffects
import theme.Dimens

import scan.GooglePayGateway

import formatting.AmountFormatter.format as formatAmount

import java.math.BigDecimal

@Composable
fun GooglePayPaymentBox(
    showGroup: Boolean,
    gateway: APGateway,
    regulations: AmountState,
    customerFee: AmountState,
    paymentStatus: AmountState,
    callViewModel: (Any) -> Unit,
    paymentSummary: String,
    amount: BigDecimal,
    onBeforePay: (() -> Unit)? = null
) {
    val activity = LocalActivity.current
    // With no activity, googlePay is null, so every safe call below is skipped and tapping pay
    // starts nothing.
    val googlePay = activity?.let { GooglePayGateway(it) }

    // The flag is kept with rememberSaveable, so a payment in progress stays marked across
    // activity recreation.
    val isPaymentStarted = rememberSaveable { mutableStateOf(false) }
    // onComplete clears the flag so another payment can start, and onGetToken forwards the token
    // in an AcceptEvent for this gateway.
    googlePay?.initPaymentLauncher(
        onComplete = { isPaymentStarted.value = false },
        onGetToken = { token ->
            callViewModel(AcceptEvent(gateway, token = token))
        }
    )

    // A missing map entry counts as false: the regulations are shown.
    val regulationsHidden = GooglePayConfig.hiddenRegulations[APGatewayPaymentGroup.GOOGLE_PAY] ?: false

    Content(
        showGroup = showGroup,
        gateway = gateway,
        regulations = regulations,
        customerFee = customerFee,
        paymentStatus = paymentStatus,
        regulationsHidden = regulationsHidden,
        onEvent = callViewModel,
        onPay = {
            if (!isPaymentStarted.value) {
                // onBeforePay runs before the flag is set and before the Google Pay request.
                onBeforePay?.invoke()
                // The flag is set before requestPayment, so a repeat tap during the request is
                // ignored. For example, amount 10.00 with a fee of 1.50 is sent as
                // formatAmount(11.50), and with no APCustomerFee the amount goes unchanged.
                isPaymentStarted.value = true
                // Charged total is the amount plus the customer fee, if any
                googlePay?.requestPayment(
                    formatAmount(
                        amount.add((customerFee.get() as APCustomerFee?)?.customerFee ?: BigDecimal.ZERO)
                    ),
                    paymentSummary
                )
            }
        }
    )
}

@Composable
private fun Content(
    showGroup: Boolean,
    gateway: APGateway,
    regulations: AmountState,
    customerFee: AmountState,
    paymentStatus: AmountState,
    regulationsHidden: Boolean,
    onEvent: (Any) -> Unit,
    onPay: () -> Unit,
) {
    Column(
        modifier = Modifier.testTag("googlePayBox"),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The top banner appears only when the group is shown and regulations are not hidden, and
        // only if regulations holds a RegulationsUI.
        if (showGroup && !regulationsHidden) {
            (regulations.get() as RegulationsUI?)?.let {
                RegulationsBanner(
                    it,
                    BannerPosition.TOP,
                    PaddingValues(bottom = Dimens.bannerSpacing)
                )
            }
        }
        // A header tap sends two events in order: GatewayListEvent with a one-item list, then
        // GatewaySelectedEvent.
        GatewayGroupHeader(
            visible = showGroup,
            imageRes = R.drawable.ic_gateway_group_google_pay,
            descriptionRes = R.string.gateway_group_google_pay,
            onClick = {
                onEvent(GatewayListEvent(listOf(gateway)))
                onEvent(GatewaySelectedEvent(gateway))
            }
        )
        if (showGroup) {

            // The effect is keyed on the paymentStatus object, so it reruns whenever that changes.
            // The first matching branch wins: a failure sends PayTokenEvent(null), an added card
            // sends its pay token, and any other ActionRequiredStatus sends ForceStateEvent.
            LaunchedEffect(paymentStatus) {
                when (paymentStatus) {
                    is AuthorizeFailure -> onEvent(PayTokenEvent(null))
                    is CardAdded -> onEvent(PayTokenAddedEvent(paymentStatus.payToken))
                    is ActionRequiredStatus -> onEvent(ForceStateEvent(paymentStatus))
                    else -> {}
                }
            }

            BlikEffects.Spacer()

            // Regulations are hidden only when the config flag is on and regulations is an
            // ActionRequiredStatus.
            val showRegulations =
                !(regulationsHidden && regulations is ActionRequiredStatus)
            if (showRegulations) {
                RegulationsContent(
                    regulations,
                    BannerPosition.MIDDLE,
                    PaddingValues(bottom = Dimens.bannerSpacing),
                    onClick = {
                        onEvent(GatewaySelectedEvent(gateway))
                    },
                )
            }

            // Without a RegulationsUI, this is false.
            val isRegulationsAccepted =
                ((regulations.get() as RegulationsUI?)?.isAccepted() ?: false)

            if (regulations is ActionRequiredStatus) {
                ContentLink(
                    customerFee = customerFee,
                    modifier = Modifier.padding(bottom = Dimens.linkSpacing),
                    onClick = {
                        onEvent(GatewayInfoEvent(gateway))
                    }
                )
            }

            // The button shows only for an ActionRequiredStatus regulations state where the UI is
            // not a payer service or the fee is itself an ActionRequiredStatus.
            val onPayerService =
                regulations is ActionRequiredStatus &&
                    ((regulations.get() as RegulationsUI?)?.isPayerService() == false || customerFee is ActionRequiredStatus)

            val canPay = regulationsHidden || isRegulationsAccepted

            AnimatedVisibility(
                visible = onPayerService,
            ) {
                // The click marks the regulations accepted before testing canPay. canPay was read
                // in this composition, so onPay runs only if it was already true then. The button
                // is disabled when the flag is off, acceptedState is true (or absent), and
                // isAccepted() is false.
                PayButton(
                    onClick = {
                        ((regulations.get() as RegulationsUI?)?.acceptedState)?.value = true
                        if (canPay) onPay()
                    },
                    modifier = Modifier.testTag("payButton"),
                    enabled = !(!regulationsHidden && ((regulations.get() as RegulationsUI?)?.acceptedState?.value
                        ?: true) && !isRegulationsAccepted),
                    loading = paymentStatus is ImageLoading,
                    showLogo = !canPay
                )
            }
            // The bottom banner follows the same flag rule as the top banner but is drawn inside
            // the shown group.
            if (!regulationsHidden)
                (regulations.get() as RegulationsUI?)?.let {
                    RegulationsBanner(
                        it,
                        BannerPosition.BOTTOM,
                        PaddingValues(
                            top = Dimens.bottomBannerSpacing
                        )
                    )
                }
            LoadingIndicator()
        }
    }
}

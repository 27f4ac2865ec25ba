/*
 * Draws the VISA payment section of a Compose checkout screen: a group header, regulation banners
 * at the top, middle and bottom, a fee link, an animated pay button and a loading indicator.
 * VisaPaymentBox reads the VISA hidden-regulations flag from GooglePayConfig and passes it to
 * VisaContent along with the other states. Every user action becomes an event object handed to
 * callViewModel. The ItemState inputs for regulations, fee and payment status decide which parts
 * are shown.
 */
package visa

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource

import app.regulation.model.BannerPosition
import app.regulation.model.RegulationsUI
import app.regulation.ui.GatewayInfoEvent
import app.regulation.ui.GatewayListEvent
import app.regulation.ui.GatewayPaymentRequest
import app.regulation.ui.GatewaySelectedEvent
import state.ItemState

import eu.quarivia.pay.sdk.R
import eu.quarivia.pay.sdk.model.APGateway
import eu.quarivia.pay.sdk.model.APGatewayPaymentGroup

import app.config.GooglePayConfig

import components.ContentLink
import components.GatewayGroupHeader
import components.LoadingIndicator
import components.PayButton
import components.RegulationsBanner

import theme.BlikEffects
import theme.Dimens

@Composable
fun VisaPaymentBox(
    visible: Boolean,
    gateway: APGateway,
    regulations: ItemState<RegulationsUI>,
    customerFee: ItemState<*>,
    paymentStatus: ItemState<*>,
    callViewModel: (Any) -> Unit,
) {
    // If the map has no VISA entry, the flag falls back to false, so the regulations are shown.
    val regulationsHidden = GooglePayConfig.hiddenRegulations[APGatewayPaymentGroup.VISA] ?: false
    VisaContent(visible, gateway, regulations, customerFee, paymentStatus, regulationsHidden = regulationsHidden, callViewModel)
}

@Composable
private fun VisaContent(
    visible: Boolean,
    gateway: APGateway,
    regulations: ItemState<RegulationsUI>,
    customerFee: ItemState<*>,
    paymentStatus: ItemState<*>,
    regulationsHidden: Boolean,
    callViewModel: (Any) -> Unit,
) {
    Column(
        Modifier.testTag("visaBox"),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The top banner appears only when the section is expanded with regulations shown, and only if
        // regulations already hold a value.
        if (visible && !regulationsHidden) {
            regulations.value?.let {
                RegulationsBanner(
                    regulations = it,
                    bannerPosition = BannerPosition.TOP,
                    paddingValues = PaddingValues(bottom = Dimens.bannerSpacing),
                )
            }
        }
        GatewayGroupHeader(
            visible = visible,
            imageRes = R.drawable.ic_gateway_group_visa,
            descriptionRes = R.string.gateway_group_visa,
        ) {
            // A header click sends the list event with this single gateway first, and then the
            // selected event for it.
            onGatewayGroupClick(callViewModel, gateway)
        }
        if (visible) {
            // The effect is keyed on paymentStatus, so it restarts whenever a different status is
            // passed in, and it is cancelled when the section collapses.
            LaunchedEffect(paymentStatus) {
                handlePaymentStatus(paymentStatus, callViewModel)
            }

            BlikEffects.Separator()

            // The middle banner is hidden only when both hold: hidden-regulations mode and an
            // ActionRequired regulation state.
            if (!(regulationsHidden && regulations is ItemState.ActionRequired)) {
                RegulationsBanner(
                    paddingValues = PaddingValues(bottom = Dimens.bannerSpacing),
                    regulations = regulations,
                    bannerPosition = BannerPosition.MIDDLE,
                ) { onGatewaySelected(callViewModel, gateway) }
            }
            // If regulations have no value yet, accepted is false.
            val accepted = regulations.value?.allAccepted() ?: false
            if (regulations is ItemState.ActionRequired) {
                ContentLink(
                    customerFee = customerFee,
                    modifier = Modifier.padding(bottom = Dimens.feeSpacing),
                ) { onCustomerFeeClick(callViewModel, gateway) }
            }

            // The button shows only for ActionRequired regulations. Then either the regulations
            // must be known to be non-payer-service, or the fee must also be ActionRequired. A
            // null value makes `== false` evaluate to false, so the fee state alone decides.
            AnimatedVisibility(
                regulations is ItemState.ActionRequired &&
                    (regulations.value?.isPayerService() == false || customerFee is ItemState.ActionRequired),
            ) {
                // With regulations hidden payable is true even if nothing is accepted.
                VisaPayButton(
                    regulations = regulations,
                    paymentStatus = paymentStatus,
                    payable = regulationsHidden || accepted,
                    callViewModel = callViewModel,
                    gateway = gateway,
                )
            }
            if (!regulationsHidden) {
                regulations.value?.let {
                    RegulationsBanner(
                        regulations = it,
                        bannerPosition = BannerPosition.BOTTOM,
                        paddingValues = PaddingValues(top = Dimens.bottomBannerSpacing),
                    )
                }
            }
            LoadingIndicator()
        }
    }
}

@Composable
private fun AnimatedVisibilityScope.VisaPayButton(
    regulations: ItemState<RegulationsUI>,
    paymentStatus: ItemState<*>,
    payable: Boolean,
    callViewModel: (Any) -> Unit,
    gateway: APGateway,
) {
    PayButton(
        onClick = {
            onPayClick(regulations, payable, callViewModel, gateway)
        },
        text = stringResource(
            if (regulations.value?.hasRequiredRegulations == false) {
                R.string.pay_with_accept_button
            } else {
                R.string.pay_button
            },
        ),
        modifier = Modifier
            .fillMaxWidth()
            .testTag("payButton"),
        loading = paymentStatus is ItemState.ImageLoading,
        consentRequired = !payable,
    )
}

private fun onGatewayGroupClick(callViewModel: (Any) -> Unit, gateway: APGateway) {
        callViewModel(GatewayListEvent(listOf(gateway)))
        callViewModel(GatewaySelectedEvent(gateway))
    }

private fun onGatewaySelected(callViewModel: (Any) -> Unit, gateway: APGateway) {
        callViewModel(GatewaySelectedEvent(gateway))
    }

private fun onCustomerFeeClick(callViewModel: (Any) -> Unit, gateway: APGateway) {
        callViewModel(GatewayInfoEvent(gateway))
    }

private fun onPayClick(regulations: ItemState<RegulationsUI>, payable: Boolean, callViewModel: (Any) -> Unit, gateway: APGateway) {
        // Acceptance is set before the check, but payable was captured when the button was
        // composed. A click that accepts the regulations therefore sends no payment request unless
        // payable was already true.
        regulations.value?.acceptedState?.value = true
        if (payable) {
            callViewModel(GatewayPaymentRequest(gateway))
        }
    }

/*
 * Renders the BLIK payment section of a gateway list. The section has a header that selects the
 * gateway and, once it is selected, a six-digit code field, regulation banners, a fee link and a
 * pay button. BLIKGatewayBox reads the BLIK flag and passes everything to Content. Content keeps
 * the code and three flags in Compose state, and one reset lambda clears them when the user goes
 * back, when paymentAccepted turns true or when paymentStatus changes. Every user action reaches the
 * caller only as an Event through callViewModel.
 */
package blik.views

import androidx.activity.compose.BackHandler
import androidx.annotation.StringRes
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextAlign

import eu.quarivia.pay.sdk.R
import eu.quarivia.pay.sdk.model.APGateway
import eu.quarivia.pay.sdk.model.APGatewayPaymentGroup

import app.config.GooglePayConfig
import app.regulation.model.BannerPosition
import app.regulation.ui.AcceptEvent
import app.regulation.ui.ClearSelectionEvent
import app.regulation.ui.Event
import app.regulation.ui.GatewayInfoEvent
import app.regulation.ui.GatewayListEvent
import app.regulation.ui.GatewaySelectedEvent
import app.style.AmountState
import app.style.BlikMaskTransformation
import app.style.BlikStates
import app.style.StyleProvider
import state.ItemState
import components.BlikInputField
import components.ContentLink
import components.GatewayGroupHeader
import components.LoadingIndicator
import components.PayButton
import components.RegulationsBanner
import theme.BlikEffects
import theme.Dimens

/**
 * Reads the BLIK entry of the hidden-regulations map and hands it to Content as regulationsHidden,
 * with the unchanged arguments.
 */
@Composable
fun BLIKGatewayBox(
    selected: Boolean,
    gateway: APGateway,
    callViewModel: (Event) -> Unit,
    regulations: AmountState,
    customerFee: AmountState,
    paymentStatus: AmountState,
    paymentAccepted: Boolean,
    isBackEnabled: Boolean = true,
    @StringRes
    messageRes: Int? = null
) {
    Content(
        selected = selected,
        gateway = gateway,
        regulations = regulations,
        customerFee = customerFee,
        paymentStatus = paymentStatus,
        isBackEnabled = isBackEnabled,
        regulationsHidden = run {
            // A missing BLIK key counts as false, so the top and bottom regulation banners inside
            // Content are then shown.
            GooglePayConfig.hiddenRegulations[APGatewayPaymentGroup.BLIK] ?: false
        },
        callViewModel = callViewModel,
        paymentAccepted = paymentAccepted,
        messageRes = messageRes
    )
}

@Composable
fun Content(
    selected: Boolean,
    gateway: APGateway,
    regulations: AmountState,
    customerFee: AmountState,
    paymentStatus: AmountState,
    isBackEnabled: Boolean,
    regulationsHidden: Boolean,
    callViewModel: (Event) -> Unit,
    paymentAccepted: Boolean = false,
    @StringRes
    messageRes: Int? = null
) {
    // The keyboard controller can be null, so it is used only through a safe call.
    val keyboardController = LocalSoftwareKeyboardController.current
    val focusManager = LocalFocusManager.current
    val blikValue = BlikStates.rememberBlikInput()
    Column(
        modifier = Modifier.testTag("blikBox"),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // click survives recreation through rememberSaveable, while beenClicked and
        // processingError start again at false.
        val click = rememberSaveable { mutableStateOf(false) }
        val beenClicked = remember { mutableStateOf(false) }
        // The reset clears the code and both click flags. It is rebuilt only when blikValue or
        // click change identity, so the effects below always reset the current state objects.
        val hasRegulationErrorWithoutClick = remember(blikValue, click) {
            {
                blikValue.value = TextFieldValue("")
                click.value = false
                beenClicked.value = false
            }
        }
        if (selected) {
            // The back press is intercepted only while isBackEnabled is true. It clears the
            // input before it sends ClearSelectionEvent.
            BackHandler(isBackEnabled) {
                hasRegulationErrorWithoutClick()
                callViewModel(ClearSelectionEvent)
            }
            // The effect restarts whenever paymentAccepted changes, but only a true value resets the
            // input and drops the selection.
            LaunchedEffect(paymentAccepted) {
                if (paymentAccepted) {
                    hasRegulationErrorWithoutClick()
                    callViewModel(ClearSelectionEvent)
                }
            }
            // The effect runs when the section becomes selected and again on every new
            // paymentStatus, and it always clears the code. Only Collected also drops the
            // selection.
            LaunchedEffect(paymentStatus) {
                hasRegulationErrorWithoutClick()
                if (paymentStatus is ItemState.Collected) callViewModel(ClearSelectionEvent)
            }
            // The top banner appears only when regulations are not hidden and carry a UI
            // model.
            if (!regulationsHidden) regulations.regulationsUi()?.let { regulationsUi ->
                RegulationsBanner(regulationsUi, BannerPosition.TOP, PaddingValues(top = Dimens.regulationsSpacing))
            }
        }
        GatewayGroupHeader(
            visible = selected,
            imageRes = R.drawable.ic_gateway_group_blik,
            descriptionRes = R.string.gateway_group_blik
        ) {
            // The list event goes out before the selection event, so the gateway is in the list
            // when it gets selected.
            callViewModel(GatewayListEvent(listOf(gateway)))
            callViewModel(GatewaySelectedEvent(gateway))
        }
        if (selected) {
            // onEnter, onChange and onLeave run in this order on every composition of the selected
            // section, around the text and the field.
            BlikEffects.instance.onEnter()
            // The flag is true while the field holds focus after the first focus event, and this
            // suppresses the error text.
            val processingError = remember { mutableStateOf(false) }
            val errorM = stringResource(R.string.payment_blik_error)
            Text(
                text = stringResource(messageRes ?: R.string.payment_blik_content),
                modifier = Modifier.fillMaxWidth(),
                textAlign = TextAlign.Center,
                style = StyleProvider.currentStyle().typography.labelMedium()
            )
            BlikEffects.instance.onChange()
            // Separators are removed before the length check. For example "123 45" becomes
            // "12345", which has five digits and is not complete.
            val strippedCode = blikValue.value.text.filter { it.isDigit() }
            val isCodeComplete = strippedCode.length == 6
            // The error shows only after Done or a pay tap (click), while the field is unfocused
            // and the code has fewer than six digits.
            BlikInputField(
                value = blikValue.value,
                // The first focus event only arms the flag; later ones track the focus.
                modifier = Modifier.onFocusChanged { focusState ->
                    if (beenClicked.value) processingError.value = focusState.isFocused
                    else beenClicked.value = true
                },
                transformation = BlikMaskTransformation("### ###"),
                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.NumberPassword,
                    imeAction = ImeAction.Done
                ),
                keyboardActions = KeyboardActions(onDone = {
                    focusManager.clearFocus(true)
                    click.value = true
                }),
                onValueChange = {
                    val newValue = it.text.filter(Char::isDigit)
                    if (newValue.length <= 6) {
                        // The new value keeps the caret selection. An input that filters to more
                        // than six digits, such as a pasted "1234567", is ignored and the old
                        // value stays.
                        blikValue.value = TextFieldValue(newValue, it.selection)
                        // Typing the sixth digit hides the keyboard and clears focus. Once
                        // beenClicked is set, this also resets processingError to false.
                        if (newValue.length == 6) {
                            keyboardController?.hide()
                            focusManager.clearFocus(true)
                        }
                    }
                },
                error = errorM.takeIf { click.value && !processingError.value && !isCodeComplete },
                hint = stringResource(R.string.payment_blik_hint),
                presentAs = true,
                semanticsDescription = if (blikValue.value.text.isNotEmpty()) {
                    // The description passes the number of typed characters to the string
                    // resource.
                    stringResource(
                        R.string.payment_blik_field_content_filled_description,
                        blikValue.value.text.length
                    )
                } else {
                    stringResource(R.string.payment_blik_field_content_description)
                },
                semanticsForced = true,
                semanticsName = "blikInput"
            )
            BlikEffects.instance.onLeave()
            // When regulations are hidden and need action, the middle banner is skipped.
            // Otherwise its callback sends GatewaySelectedEvent again.
            if (regulationsHidden && regulations is ItemState.ActionRequired) {
                //nothing
            } else RegulationsBanner(
                regulations = regulations,
                bannerPosition = BannerPosition.MIDDLE,
                paddingValues = PaddingValues(bottom = Dimens.regulationsSpacing)
            ) { callViewModel(GatewaySelectedEvent(gateway)) }
            // With no regulations UI, isAccepted is false.
            val isAccepted = regulations.regulationsUi()?.allAccepted() ?: false
            // The fee link appears only while regulations need action, and tapping it asks for
            // gateway info.
            if (regulations is ItemState.ActionRequired) ContentLink(
                customerFee = customerFee,
                modifier = Modifier.padding(bottom = Dimens.contentLinkSpacing)
            ) { callViewModel(GatewayInfoEvent(gateway)) }
            // This is true when regulations need action and either the UI is not a payer service
            // or the fee itself needs action. A null UI leaves only the fee check.
            val actionRequired =
                regulations is ItemState.ActionRequired && (
                        (regulations as? ItemState.ActionRequired)?.regulationsUi()
                            ?.let { !it.isPayerService() } ?: false || (customerFee is ItemState.ActionRequired)
                        )
            // For example, six digits with regulations shown still need all regulations accepted
            // before the button is enabled.
            val enabled = isCodeComplete && (regulationsHidden || isAccepted)
            AnimatedVisibility(visible = actionRequired) {
                // enabled was computed during composition, before this click sets acceptedState. A
                // tap that only accepts the regulations therefore sends no AcceptEvent until a
                // later tap after recomposition.
                PayButton(
                    onClick = {
                        focusManager.clearFocus(true)
                        click.value = true
                        regulations.regulationsUi()?.acceptedState?.value = true
                        if (enabled) callViewModel(AcceptEvent(gateway, blikValue.value.text))
                    },
                    text = stringResource(
                        when {
                            // Only an explicit false chooses the accept-and-pay label. A null
                            // regulations UI uses the plain pay label.
                            regulations.regulationsUi()?.hasRequiredRegulations == false -> R.string.pay_with_accept_button
                            else -> R.string.pay_button
                        }
                    ),
                    modifier = Modifier
                        .fillMaxWidth()
                        .testTag("payButton"),
                    loading = paymentStatus is ItemState.ImageLoading,
                    consentRequired = !enabled
                )
            }
            // The bottom banner uses the same condition as the top one.
            if (!regulationsHidden) regulations.regulationsUi()?.let { regulationsUi ->
                RegulationsBanner(
                    regulationsUi,
                    BannerPosition.BOTTOM,
                    PaddingValues(top = Dimens.bottomBannerSpacing)
                )
            }
            // The indicator is composed at the end of every selected section.
            LoadingIndicator()
        }
    }
}

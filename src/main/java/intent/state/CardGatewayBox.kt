/*
 * Renders the card payment box. CardGatewayBox owns the text-field states for number, holder,
 * email, expiry and CVV, writes card-scan results into them and passes everything to CardContent
 * as plain values plus an onFieldChange callback. CardContent picks the card or auto-payment
 * gateway, shows the form, the auto-payment switch, the regulations banners, the fee info, the DCC
 * dialog and the pay button, and reports user actions only through callViewModel events. Field
 * edits travel back up as CardFieldEvent values, so the field state stays owned by CardGatewayBox.
 * When inline, a back press, an auto-payment request or a loaded payment status clears the fields
 * and sends ClearSelectionEvent.
 */
package intent.state

import android.app.PendingIntent
import android.nfc.NfcAdapter
import android.view.accessibility.AccessibilityManager
import androidx.activity.compose.BackHandler
import androidx.activity.compose.LocalActivity
import androidx.activity.result.IntentSenderRequest
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.TextFieldValue
import eu.quarivia.pay.sdk.R
import eu.quarivia.pay.sdk.model.APCardData
import eu.quarivia.pay.sdk.model.APGateway
import eu.quarivia.pay.sdk.model.APGatewayPaymentGroup
import eu.quarivia.pay.sdk.model.APGatewayType
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.GregorianCalendar
import java.util.Locale
import app.regulation.ui.CardPaymentEvent
import app.regulation.ui.ClearSelectionEvent
import app.regulation.ui.DccDismissedEvent
import app.regulation.ui.DccPaymentEvent
import app.regulation.ui.GatewayInfoEvent
import app.regulation.ui.GatewayListEvent
import app.regulation.ui.GatewaySelectedEvent
import app.style.AmountState
import app.style.BlikStates
import common.CardValidator
import state.ItemState.Collected as LoadedState
import state.ItemState.ImageLoading as LoadingState
import app.style.StyleProvider
import app.config.GooglePayConfig as PaymentSession
import dcc.DccData
import app.regulation.model.BannerPosition
import model.CardFieldEvent
import model.CvvChanged
import model.EmailChanged
import model.ExpiryChanged
import model.HolderChanged
import model.NumberChanged
import app.regulation.model.RegulationsUI
import scan.GooglePayGateway
import theme.BoxSize
import theme.Dimens
import theme.Spacers
import components.ContentLink as CustomerFeeInfo
import components.GatewayBoxFooter
import components.GatewayGroupHeader
import components.PayButton
import components.RegulationsBanner

/**
 * Holds the form state that must outlive recomposition and passes it down. isInspection only feeds
 * rememberNfcAdapter; the AmountState values and paymentAccepted go straight to CardContent.
 */
@Composable
internal fun CardGatewayBox(
    isInline: Boolean,
    gateways: List<APGateway>,
    regulations: AmountState,
    customerFee: AmountState,
    paymentStatus: AmountState,
    dcc: AmountState,
    callViewModel: (Any) -> Unit,
    isInspection: Boolean,
    paymentAccepted: Boolean,
    isBackHandlerEnabled: Boolean = true,
) {
    // Each field state is written only through onFieldChange or the scan callback below, so
    // CardContent never mutates them directly.
    val cardNumber = BlikStates.rememberTextFieldState()
    val cardHolder = BlikStates.rememberTextFieldState()
    val cardHolderEmail = BlikStates.rememberTextFieldState()
    val cardExpiration = BlikStates.rememberTextFieldState()
    val cardCvv = BlikStates.rememberTextFieldState()

    // Saved across configuration changes and passed to CardContent as isCardScanning.
    var cardScannedMessageVisible by rememberSaveable { createBooleanState() }
    // Holds the PendingIntent for the card-scan activity. Null means none has been fetched yet, or
    // the last scan was cancelled.
    val ocrIntentSender = rememberSaveable { createNullableState() }
    val context = LocalContext.current
    // Null when the composition has no activity. The safe calls then turn the launcher setup, the
    // OCR launch and the intent request into no-ops.
    val googlePayGateway = LocalActivity.current?.let { GooglePayGateway(it) }
    val view = LocalView.current

    // On a successful scan, only non-blank values overwrite the number and expiry fields. A scan
    // that reads the number but not the date keeps whatever expiry the user typed.
    googlePayGateway?.initOcrLauncher(
        onResultOk = { pan, date ->
            cardScannedMessageVisible = true
            pan.takeIf { it.isNotBlank() }?.let { cardNumber.value = TextFieldValue(it) }
            date.takeIf { it.isNotBlank() }?.let { cardExpiration.value = TextFieldValue(it) }
            val am = context.getSystemService(AccessibilityManager::class.java)
            if (am != null && am.isEnabled) {
                // The confirmation is spoken only when the accessibility manager exists and
                // reports itself enabled.
                view.announceForAccessibility(context.getString(R.string.wcag_card_scanned))
            }
            cardScannedMessageVisible = false
        },
        onResultCanceled = { ocrIntentSender.value = null },
    )

    // Keyed on the intent itself. Cancelling a scan resets it to null, which restarts this effect,
    // so a fresh sender is requested after each cancel.
    LaunchedEffect(ocrIntentSender.value) {
        if (ocrIntentSender.value == null) {
            ocrIntentSender.value = googlePayGateway?.requestOcrIntent()
        }
    }

    val nfcAdapter = BlikStates.rememberNfcAdapter(isInspection)

    // Single entry point for field edits; each event type writes exactly one field state.
    val onFieldChange: (CardFieldEvent) -> Unit = { event ->
        when (event) {
            is CvvChanged -> cardCvv.value = event.value
            is ExpiryChanged -> cardExpiration.value = event.value
            is HolderChanged -> cardHolder.value = event.value
            is EmailChanged -> cardHolderEmail.value = event.value
            is NumberChanged -> cardNumber.value = event.value
        }
    }

    // Wraps the PendingIntent in an IntentSenderRequest for the launcher set up by
    // initOcrLauncher. Does nothing when there is no activity.
    val launchOcrIntent: (PendingIntent) -> Unit = { ocrIntent ->
        googlePayGateway?.ocrLauncher?.launch(IntentSenderRequest.Builder(ocrIntent).build())
    }

    // A missing entry for the CARD group counts as not accepted.
    val regulationsAccepted = PaymentSession.hiddenRegulations[APGatewayPaymentGroup.CARD] ?: false

    CardContent(
        isInline,
        gateways,
        regulations,
        customerFee,
        paymentStatus,
        dcc,
        nfcAdapter,
        cardNumber.value,
        cardHolder.value,
        cardHolderEmail.value,
        cardExpiration.value,
        cardCvv.value,
        ocrIntentSender.value,
        isBackHandlerEnabled,
        onFieldChange,
        callViewModel,
        launchOcrIntent,
        regulationsAccepted,
        paymentAccepted,
        cardScannedMessageVisible,
    )
}

/**
 * Reads the card fields as values and changes them only through onFieldChange, which is what lets
 * resetState clear the form owned by the caller. It keeps its own saved state for the auto-payment
 * switch, the immediatePayment flag and the DCC dialog visibility.
 */
@Composable
internal fun CardContent(
    isInline: Boolean,
    gateways: List<APGateway>,
    regulationsState: AmountState,
    customerFeeAmount: AmountState,
    paymentStatus: AmountState,
    dccAmount: AmountState,
    nfcAdapter: NfcAdapter?,
    cardNumber: TextFieldValue,
    cardHolder: TextFieldValue,
    cardHolderEmail: TextFieldValue,
    cardExpiration: TextFieldValue,
    cardCvv: TextFieldValue,
    ocrIntentSender: PendingIntent?,
    isBackHandlerEnabled: Boolean,
    onFieldChange: (CardFieldEvent) -> Unit,
    callViewModel: (Any) -> Unit,
    launchOcrIntent: (PendingIntent) -> Unit,
    regulationsAccepted: Boolean,
    paymentAccepted: Boolean = false,
    isCardScanning: Boolean = false,
) {
    val keyboardController = LocalSoftwareKeyboardController.current
    val focusManager = LocalFocusManager.current

    // The first match wins when several gateways share a type, and either lookup may be null.
    val cardGateway = gateways.firstOrNull { it.gatewayType == APGatewayType.CARD }
    val autoPaymentCardGateway = gateways.firstOrNull { it.gatewayType == APGatewayType.AUTO_PAYMENT_CARD }
    // Starts true only when every gateway is an auto-payment card: [AUTO_PAYMENT_CARD] gives true,
    // while [CARD, AUTO_PAYMENT_CARD] gives false. An empty list also gives true, because all()
    // holds when there are no elements. The value is saved, so later gateway changes do not alter
    // it except through resetState.
    val isAutoPayMode = rememberSaveable {
        mutableStateOf(gateways.all { it.gatewayType == APGatewayType.AUTO_PAYMENT_CARD })
    }

    // Set when the pay button is pressed and passed to CardForm; cleared again by resetState.
    val immediatePayment = rememberSaveable { createFalseState() }

    // Splits the expiry text after its first two characters. For "0527" the text becomes "05/27",
    // strict MM/yy parsing sets the calendar, and the zero-based Calendar.MONTH 4 plus one gives
    // month 5, with a four-digit year read from YEAR. If parse yields null, the calendar keeps its
    // current month and year.
    val buildCardData = {
        val expiration = cardExpiration.text
        val expiryText = "${expiration.substring(0, 2)}/${expiration.substring(2)}"
        val cal = GregorianCalendar()
        val expiryFormatter = SimpleDateFormat("MM/yy", Locale.US).apply { isLenient = false }
        val expiryDate = expiryFormatter.parse(expiryText)
        if (expiryDate != null) cal.time = expiryDate

        APCardData(
            cardNumber.text,
            cal[Calendar.MONTH] + 1,
            cal[Calendar.YEAR],
            cardCvv.text,
            cardHolder.text,
            cardHolderEmail.text,
        )
    }

    // All card fields are filled in and the CVV consists of exactly three digits
    val canSubmitCard = !CardValidator.isNumberInvalid(cardNumber.text) &&
        cardHolder.text.isNotEmpty() &&
        cardHolderEmail.text.isNotEmpty() &&
        !CardValidator.isExpiryInvalid(cardExpiration.text) &&
        cardCvv.text.let { cvv -> cvv.length == 3 && cvv.all { it.isDigit() } }

    Column(modifier = Modifier.testTag("cardBox")) {
        // The reset handlers, the form and everything below the header exist only in inline mode;
        // otherwise the box is just a header that selects a gateway.
        if (isInline) {
            // Restores the switch to its initial rule and empties all five fields through
            // onFieldChange, so the state held by CardGatewayBox is cleared too.
            val resetState: () -> Unit = {
                isAutoPayMode.value = gateways.all { it.gatewayType == APGatewayType.AUTO_PAYMENT_CARD }
                onFieldChange(NumberChanged(TextFieldValue("")))
                onFieldChange(HolderChanged(TextFieldValue("")))
                onFieldChange(EmailChanged(TextFieldValue("")))
                onFieldChange(ExpiryChanged(TextFieldValue("")))
                onFieldChange(CvvChanged(TextFieldValue("")))
                immediatePayment.value = false
            }

            // Runs on first composition and whenever paymentAccepted changes; only a true value
            // clears the form and the selection.
            LaunchedEffect(paymentAccepted) {
                if (paymentAccepted) {
                    resetState()
                    callViewModel(ClearSelectionEvent)
                }
            }

            // Intercepts back only while isBackHandlerEnabled is true; otherwise the press goes to
            // the next handler.
            BackHandler(isBackHandlerEnabled) {
                resetState()
                callViewModel(ClearSelectionEvent)
            }

            // Keyed on the status object, so each new LoadedState clears the form and the
            // selection, while other states leave them untouched.
            LaunchedEffect(paymentStatus) {
                if (paymentStatus is LoadedState) {
                    resetState()
                    callViewModel(ClearSelectionEvent)
                }
            }

            // The top banner appears only while the card group's regulations are not accepted and
            // the state carries a RegulationsUI.
            if (!regulationsAccepted) {
                (regulationsState.value as RegulationsUI?)?.let { regulationsUi ->
                    RegulationsBanner(
                        regulationsUi,
                        BannerPosition.TOP,
                        PaddingValues(bottom = Dimens.paddingExtraLarge),
                    )
                }
            }
        }

        // Selects the auto payment gateway when auto payment is on, otherwise the card gateway
        val selectPayment = {
            (if (isAutoPayMode.value) autoPaymentCardGateway else cardGateway)?.let {
                // Nothing is sent when the chosen gateway is absent.
                callViewModel(GatewaySelectedEvent(it))
            }
        }

        // Inline boxes take the icon colour from the title style, collapsed ones from the button
        // style.
        val headerIconColor = if (isInline) {
            StyleProvider.currentStyle().gatewayTitleStyle.iconColor.color()
        } else {
            StyleProvider.currentStyle().gatewayButtonStyle.iconColor.color()
        }

        // The title switches to the auto-payment text when there is no plain card gateway. A
        // header tap sends the gateway list first, then selects the gateway matching the switch.
        GatewayGroupHeader(
            isInline,
            R.drawable.ic_gateway_group_card,
            if (cardGateway == null) R.string.gateway_group_card_auto else R.string.gateway_group_card,
            headerIconColor,
        ) {
            callViewModel(GatewayListEvent(gateways))
            selectPayment()
        }

        if (isInline) {
            Spacers.VerticalMedium()
            CardForm(
                nfcAdapter,
                cardNumber,
                cardHolder,
                cardHolderEmail,
                cardExpiration,
                cardCvv,
                ocrIntentSender,
                onFieldChange,
                launchOcrIntent,
                immediatePayment.value,
                isCardScanning,
            )

            // The switch row exists only when an auto-payment gateway is offered.
            if (autoPaymentCardGateway != null) {
                Spacers.VerticalMedium()

                // Flips the mode and re-selects at once, so the view model always holds the
                // gateway matching the switch.
                val selectionChangeListener: (Boolean) -> Unit = {
                    isAutoPayMode.value = it
                    selectPayment()
                }

                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(min = BoxSize.minRowHeight)
                        .clip(MaterialTheme.shapes.extraSmall)
                        .then(
                            if (cardGateway != null) {
                                // Without a plain card gateway the row is not clickable and the
                                // switch is disabled, leaving auto-payment as the only mode.
                                Modifier.clickable { selectionChangeListener(!isAutoPayMode.value) }
                            } else {
                                Modifier
                            }
                        ),
                    horizontalArrangement = Arrangement.spacedBy(Dimens.paddingMedium),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    val switchStyle = StyleProvider.currentStyle().switchStyle
                    Switch(
                        checked = isAutoPayMode.value,
                        onCheckedChange = selectionChangeListener,
                        modifier = Modifier.testTag("autoPaymentSwitch"),
                        enabled = cardGateway != null,
                        colors = SwitchDefaults.colors().copy(
                            checkedThumbColor = switchStyle.checkedThumbColor.color(),
                            uncheckedThumbColor = switchStyle.uncheckedThumbColor.color(),
                            checkedBorderColor = switchStyle.checkedBorderColor.color(),
                            uncheckedBorderColor = switchStyle.uncheckedBorderColor.color(),
                            checkedTrackColor = switchStyle.checkedTrackColor.color(),
                            uncheckedTrackColor = switchStyle.uncheckedTrackColor.color(),
                        ),
                    )
                    Text(
                        text = stringResource(R.string.gateway_card_auto_payment_switch),
                        style = StyleProvider.currentStyle().typography.labelMedium(),
                    )
                }
            }

            // Used for both payment and DCC. It falls back to cardGateway whenever auto-pay is off
            // or unavailable, so it is null only when cardGateway is missing and auto-pay does not
            // apply.
            val paymentGateway =
                if (autoPaymentCardGateway != null && isAutoPayMode.value) autoPaymentCardGateway else cardGateway

            Spacers.VerticalMedium()

            // The middle banner stays until regulations are both accepted and loaded; its callback
            // re-selects the gateway.
            if (!(regulationsAccepted && regulationsState is LoadedState)) {
                RegulationsBanner(
                    regulationsState,
                    BannerPosition.MIDDLE,
                    PaddingValues(bottom = Dimens.paddingExtraLarge),
                ) { selectPayment() }
            }

            // Keyed on dccAmount: the dialog opens whenever a new DCC state arrives as LoadedState
            // and closes for any other state. The callbacks below also close it after a choice or
            // a dismissal.
            val showDccDialog = rememberSaveable { createDismissState() }
            LaunchedEffect(dccAmount) {
                showDccDialog.value = dccAmount is LoadedState
            }

            (dccAmount.value as DccData?)?.let { dccData ->
                if (showDccDialog.value) {
                    DccDialog(
                        dccData,
                        { choice ->
                            paymentGateway?.let {
                                // Forwards the choice with freshly built card data and the current
                                // auto-pay flag. Without a payment gateway nothing is sent, but
                                // the dialog still closes.
                                callViewModel(
                                    DccPaymentEvent(it, buildCardData(), choice, dccData, isAutoPayMode.value)
                                )
                            }
                            showDccDialog.value = false
                        },
                        {
                            callViewModel(DccDismissedEvent)
                            showDccDialog.value = false
                        },
                    )
                }
            }

            // Treated as false when there is no RegulationsUI.
            val regulationsCanPay = (regulationsState.value as RegulationsUI?)?.canPay() ?: false

            // Fee info waits for regulations to load; tapping it requests info about the gateway
            // matching the switch.
            if (regulationsState is LoadedState) {
                CustomerFeeInfo(
                    customerFeeAmount,
                    Modifier.padding(bottom = Dimens.paddingSmall),
                ) {
                    (if (isAutoPayMode.value) autoPaymentCardGateway else cardGateway)?.let {
                        callViewModel(GatewayInfoEvent(it))
                    }
                }
            }

            // For example, loaded regulations whose RegulationsUI reports an error still show the
            // button once the customer fee has loaded. While regulations are loading, the button
            // stays hidden.
            val showPayButton = regulationsState is LoadedState &&
                ((regulationsState.value as RegulationsUI?)?.let { !it.hasError() } == true ||
                    customerFeeAmount is LoadedState)
            // Requires valid card fields plus either prior acceptance for the card group or a
            // RegulationsUI that allows paying.
            val isPayEnabled = canSubmitCard && (regulationsAccepted || regulationsCanPay)

            AnimatedVisibility(visible = showPayButton) {
                val regulationsUi = regulationsState.value as RegulationsUI?
                val payText = stringResource(
                    if (regulationsUi != null && !regulationsUi.isAccepted()) {
                        R.string.pay_with_accept_button
                    } else {
                        R.string.pay_button
                    }
                )
                // A press always hides the keyboard, clears focus, sets immediatePayment and marks
                // regulations accepted, even when no payment is sent. The CardPaymentEvent goes
                // out only if the button is enabled and a gateway exists. The button shows loading
                // while either DCC or the payment is loading.
                PayButton(
                    onClick = {
                        keyboardController?.hide()
                        focusManager.clearFocus(true)
                        immediatePayment.value = true
                        (regulationsState.value as RegulationsUI?)?.acceptedState?.value = true

                        if (isPayEnabled && paymentGateway != null) {
                            callViewModel(CardPaymentEvent(paymentGateway, buildCardData(), isAutoPayMode.value))
                        }
                    },
                    text = payText,
                    modifier = Modifier.fillMaxWidth().testTag("payButton"),
                    loading = dccAmount is LoadingState || paymentStatus is LoadingState,
                    consentRequired = !isPayEnabled,
                )
            }

            (regulationsState.value as RegulationsUI?)?.let { regulationsUi ->
                RegulationsBanner(
                    regulationsUi,
                    BannerPosition.BOTTOM,
                    PaddingValues(top = Dimens.paddingLarge),
                )
            }

            GatewayBoxFooter()
        }
    }
}

/**
 * Initial-state factories for the rememberSaveable calls above; each starts false, except
 * createNullableState, which starts with no PendingIntent.
 */
internal fun createBooleanState() = mutableStateOf(false)
internal fun createNullableState(): MutableState<PendingIntent?> = mutableStateOf(null)
internal fun createFalseState() = mutableStateOf(false)
internal fun createDismissState() = mutableStateOf(false)

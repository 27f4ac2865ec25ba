/*
 * Renders a card-activation form in Compose and turns what the user enters into a card payment
 * event for a TokenSession view model. CardActivationBox gets or builds the view model, hands it
 * the caller's callbacks and token, collects its four state flows, and holds the form's text
 * fields and OCR flags as local state. Once the status flow succeeds, renderContent reads those
 * states and passes plain values and callbacks to Content, which lays out the form, fee text,
 * regulation banners and submit button. Field edits come back as CardFieldEvent values that
 * updateStateFromEvent writes into the field states. The button runs submitCardForm, which builds
 * APCardData and sends it through the view model's send, while card scanning goes through
 * GooglePayGateway's OCR launcher, whose result fills the PAN and expiry fields.
 */
package cardactivation

import android.app.Activity
import android.app.PendingIntent
import android.content.Context
import android.nfc.NfcAdapter
import android.view.View
import android.view.accessibility.AccessibilityManager
import androidx.activity.compose.LocalActivity
import androidx.activity.result.IntentSenderRequest
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.TextUnit
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import eu.quarivia.pay.sdk.R
import eu.quarivia.pay.sdk.model.APCardData
import eu.quarivia.pay.sdk.model.APCustomerFee
import eu.quarivia.pay.sdk.model.APGateway
import eu.quarivia.pay.sdk.model.APGatewayPaymentGroup
import eu.quarivia.pay.sdk.ui.style.APThemeColor
import app.config.GooglePayConfig
import formatting.AmountFormatter
import components.ErrorMessageView
import components.LoadingIndicator
import components.PayButton
import components.RegulationsBanner
import scan.GooglePayGateway
import app.regulation.ui.Event as CardActivationEvent
import app.regulation.ui.CardPaymentEvent
import app.regulation.ui.GatewayInfoEvent
import app.regulation.ui.GatewaySelectedEvent
import app.regulation.ui.RetryAction
import app.regulation.model.BannerPosition
import model.HolderChanged
import model.EmailChanged
import model.ExpiryChanged
import model.CardFieldEvent
import model.NumberChanged
import app.regulation.model.RegulationsUI
import model.CvvChanged
import app.model.ScannedCard
import state.ItemState.ActionRequired as ActionRequiredStatus
import state.ItemState as AmountState
import app.style.BlikStates
import state.ItemState.ImageLoading
import common.CardValidator as InputValidator
import app.style.PreviewTokenSession
import app.style.StyleProvider
import app.style.StyledText
import intent.state.CardForm
import theme.BlikEffects
import theme.Dimens
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.GregorianCalendar
import java.util.Locale

/**
 * The default viewModel argument is evaluated on every call that does not pass one. The callbacks
 * and token are therefore reassigned to the same store-scoped instance on each recomposition and
 * always hold the latest values passed in. In inspection mode a PreviewTokenSession is used and no
 * ViewModelStoreOwner is needed.
 */
@Composable
public fun CardActivationBox(
    onActivationDone: (PaymentResult) -> Unit,
    onActivationError: (PaymentResult) -> Unit,
    onPaymentRequest: ((WalletPaymentData) -> Unit)?,
    token: String?,
    activationTextColor: APThemeColor,
    activationTextSize: TextUnit,
    inspectionMode: Boolean = LocalInspectionMode.current,
    viewModel: TokenSession = if (inspectionMode) {
        PreviewTokenSession()
    } else {
        // With no owner in the composition this throws IllegalStateException, so the box must be
        // hosted where LocalViewModelStoreOwner is provided.
        val viewModelStoreOwner: ViewModelStoreOwner = LocalViewModelStoreOwner.current
            ?: error("No ViewModelStoreOwner was provided via LocalViewModelStoreOwner")
        viewModel<TokenSession>(
            viewModelStoreOwner = viewModelStoreOwner
        )
    }.also {
        // callbacks are only wired into the view model created here
        it.onActivationDone = onActivationDone
        it.onActivationError = onActivationError
        it.onPaymentRequest = onPaymentRequest
        it.token = token
    },
) {
    // collectAsStateWithLifecycle only updates these states while the lifecycle is at least
    // STARTED. gatewayFlow alone decides whether the form, a spinner or a full error view is shown.
    val gatewayValue: State<AmountState<APGateway>> = viewModel.gatewayFlow.collectAsStateWithLifecycle()
    val activationValue: State<AmountState<*>> = viewModel.activationFlow.collectAsStateWithLifecycle()
    val regulationsValue: State<AmountState<RegulationsUI>> = viewModel.regulationsFlow.collectAsStateWithLifecycle()
    val customerFeeValue: State<AmountState<APCustomerFee>> = viewModel.customerFeeFlow.collectAsStateWithLifecycle()
    // The same field holders are passed both to renderContent and to the scan callback, so a scan
    // writes directly into the text the form shows.
    val panState: MutableState<TextFieldValue> = BlikStates.rememberTextFieldState()
    val holderState: MutableState<TextFieldValue> = BlikStates.rememberTextFieldState()
    val emailState: MutableState<TextFieldValue> = BlikStates.rememberTextFieldState()
    val expirationDateState: MutableState<TextFieldValue> = BlikStates.rememberTextFieldState()
    val cvvState: MutableState<TextFieldValue> = BlikStates.rememberTextFieldState()
    // rememberSaveable keeps both values across configuration changes. The scanning flag starts
    // false and the OCR error intent starts null.
    val scanningState: MutableState<Boolean> = rememberSaveable { newBooleanState() }
    val ocrErrorState: MutableState<PendingIntent?> = rememberSaveable { newNullState() }
    val androidContext: Context = LocalContext.current
    val view: View = LocalView.current
    val composeActivity: Activity? = LocalActivity.current
    // A gateway is built only when an Activity is available. Without one googlePayGateway is null,
    // no OCR launcher is set up, and launchOcrIntent does nothing.
    val googlePayGateway: GooglePayGateway? = composeActivity?.let { act ->
        GooglePayGateway(activity = act)
    }
    if (googlePayGateway != null) {
        // A successful OCR result is written into panState and expirationDateState through
        // onCardScanned. An OCR error resets ocrErrorState to null.
        googlePayGateway.initOcrLauncher(
            onResultOk = { pan, date ->
                onCardScanned(
                    androidContext,
                    view,
                    scanningState,
                    panState,
                    expirationDateState,
                    pan,
                    date
                )
            },
            onResultCanceled = {
                clearState(ocrErrorState)
            }
        )
    }
    // LaunchedEffect restarts its block whenever ocrErrorState.value changes, so each new pending
    // intent, or the reset to null, runs IntentCallbackAction again with the current gateway.
    LaunchedEffect(ocrErrorState.value, IntentCallbackAction(googlePay = googlePayGateway, ocrError = ocrErrorState))
    val nfcAdapter: NfcAdapter? = BlikStates.rememberNfcAdapter(inspectionMode = inspectionMode)
    // The top-level status follows the same pattern: each new gatewayFlow value relaunches
    // GatewayLoadedEffect with that state and the view model.
    LaunchedEffect(gatewayValue.value, GatewayLoadedEffect(status = gatewayValue, session = viewModel))
    // Only the success branch shows the form. The error branch shows a full-size message whose
    // retry sends RetryAction to the session.
    gatewayValue.value.render(
        onSuccess = { contentObject: APGateway ->
            renderContent(
                viewModel,
                activationTextColor,
                activationTextSize,
                panState,
                expirationDateState,
                holderState,
                emailState,
                cvvState,
                nfcAdapter,
                googlePayGateway,
                regulationsValue,
                customerFeeValue,
                activationValue,
                ocrErrorState,
                scanningState,
                contentObject
            )
        },
        onLoading = { LoadingIndicator() },
        onErrorRetry = { e, contentObject ->
            gatewayErrorView(viewModel, e, contentObject)
        }
    )
}

/**
 * Stateless layout: everything it reads arrives as parameters, and every change leaves through
 * onFieldChange, onCardScanned or retry, which is the session's send.
 */
@Composable
private fun Content(
    contentObject: APGateway,
    activationTextColor: APThemeColor,
    activationTextSize: TextUnit,
    status: AmountState<RegulationsUI>,
    feeStatus: AmountState<APCustomerFee>,
    errorStatus: AmountState<*>,
    retry: (CardActivationEvent) -> Unit,
    panFieldValue: TextFieldValue,
    holderFieldValue: TextFieldValue,
    emailFieldValue: TextFieldValue,
    expirationDateFieldValue: TextFieldValue,
    cvvValue: TextFieldValue,
    onFieldChange: (CardFieldEvent) -> Unit,
    ocrError: PendingIntent?,
    nfcAdapter: NfcAdapter?,
    onCardScanned: (PendingIntent) -> Unit,
    inspectionMode: Boolean = false,
    regulationsHidden: Boolean,
) {
    val keyboardController: SoftwareKeyboardController? = LocalSoftwareKeyboardController.current
    val focusManager: FocusManager = LocalFocusManager.current
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The top banner appears only when the card group's regulations are not hidden and the
        // regulations have loaded, meaning status.value is not null.
        if (!regulationsHidden) {
            val regulations: RegulationsUI? = status.value
            if (regulations != null) {
                val padding = PaddingValues(bottom = Dimens.spacingLarge)
                RegulationsBanner(
                    regulations = regulations,
                    bannerPosition = BannerPosition.TOP,
                    paddingValues = padding,
                )
            }
        }
        // Local acceptance flag that starts false and survives configuration changes. It is shown
        // to CardForm as acceptedRegulations, and only submitCardForm sets it to true.
        val acceptedState: MutableState<Boolean> = rememberSaveable { newFalseState() }
        CardForm(
            nfcAdapter = nfcAdapter,
            panFieldValue = panFieldValue,
            holderFieldValue = holderFieldValue,
            emailFieldValue = emailFieldValue,
            expirationDateFieldValue = expirationDateFieldValue,
            cvvValue = cvvValue,
            ocrError = ocrError,
            onFieldChange = onFieldChange,
            onCardScanned = onCardScanned,
            acceptedRegulations = acceptedState.value,
            inspectionMode = inspectionMode,
        )
        BlikEffects.ItemSpacer()
        // On a fee error, the retry sends GatewayInfoEvent for this gateway instead of reloading
        // the whole session.
        feeStatus.render(
            onSuccess = { fee: APCustomerFee ->
                feeText(
                    activationTextColor,
                    activationTextSize,
                    fee
                )
            },
            onLoading = { LoadingIndicator() },
            onErrorRetry = { throwable, feeValue ->
                feeErrorView(retry, contentObject, throwable, feeValue)
            },
        )
        BlikEffects.ItemSpacer()
        // The middle banner is hidden only when regulations are hidden and the regulations status
        // is ActionRequiredStatus. In every other case it shows, and its retry after a failed load
        // sends GatewaySelectedEvent.
        val hideMiddleBanner = regulationsHidden && status is ActionRequiredStatus
        if (!hideMiddleBanner) {
            val acceptanceBannerPadding = PaddingValues(bottom = Dimens.spacingLarge)
            RegulationsBanner(
                regulations = status,
                bannerPosition = BannerPosition.MIDDLE,
                paddingValues = acceptanceBannerPadding,
                onClick = {
                    notifyGatewaySelected(
                        onRegulationChanged = retry,
                        contentObject = contentObject
                    )
                },
            )
        }
        // The PAN must not be blank per InputValidator, holder and e-mail must be non-empty,
        // and the expiry must not be rejected by InputValidator.isExpiryInvalid. The CVV must be
        // exactly three digits: "123" passes, while "12a" and "1234" fail.
        val cardFormValid = !InputValidator.isBlank(panFieldValue.text) &&
            holderFieldValue.text.isNotEmpty() &&
            emailFieldValue.text.isNotEmpty() &&
            !InputValidator.isExpiryInvalid(expirationDateFieldValue.text) &&
            cvvValue.text.length == 3 &&
            cvvValue.text.all { ch -> ch.isDigit() }
        // Regulations that have not loaded count as not accepted.
        val allRegulationsAccepted = status.value?.allAccepted() ?: false
        // the button shows once the regulations are loaded and either no fee is needed or the fee is known
        val shouldShowButton = status is ActionRequiredStatus &&
            (status.value?.requiresFee() == false || feeStatus is ActionRequiredStatus)
        // With hidden regulations, a valid form can submit without accepting them. Otherwise a
        // valid form stays disabled until allAccepted() is true.
        val canSubmit = cardFormValid && (regulationsHidden || allRegulationsAccepted)
        // shouldShowButton only animates the button in and out; canSubmit separately enables or
        // disables it.
        AnimatedVisibility(
            visible = shouldShowButton,
        ) {
            activateButton(
                retry,
                canSubmit,
                keyboardController,
                focusManager,
                acceptedState,
                status,
                errorStatus,
                panFieldValue,
                expirationDateFieldValue,
                holderFieldValue,
                emailFieldValue,
                cvvValue,
                contentObject
            )
        }
        // Same condition as the top banner, with spacing above instead of below.
        if (!regulationsHidden) {
            val regulations: RegulationsUI? = status.value
            if (regulations != null) {
                RegulationsBanner(
                    regulations = regulations,
                    bannerPosition = BannerPosition.BOTTOM,
                    paddingValues = PaddingValues(top = Dimens.spacingMedium),
                )
            }
        }
        LoadingIndicator()
    }
}

/**
 * Initial value for the scanning flag kept by rememberSaveable.
 */
private fun newBooleanState(): MutableState<Boolean> = mutableStateOf(false)

private fun newNullState(): MutableState<PendingIntent?> = mutableStateOf(null)

/**
 * Blank scan results leave the existing field text as it is, so a scan that reads only the number
 * keeps an expiry the user already typed.
 */
private fun onCardScanned(
    androidContext: Context,
    view: View,
    scanningState: MutableState<Boolean>,
    panState: MutableState<TextFieldValue>,
    expirationDateState: MutableState<TextFieldValue>,
    panCard: String,
    expirationDate: String,
) {
    // The scanning flag is true only while this call runs and is false again when it returns.
    scanningState.value = true
    if (panCard.isNotBlank()) {
        panState.value = TextFieldValue(text = panCard)
    }
    if (expirationDate.isNotBlank()) {
        expirationDateState.value = TextFieldValue(text = expirationDate)
    }
    // The announcement is made only when an AccessibilityManager exists and reports itself
    // enabled, so spoken feedback reaches accessibility-service users only.
    val accessibilityManager = androidContext.getSystemService(AccessibilityManager::class.java)
    if (accessibilityManager?.isEnabled == true) {
        view.announceForAccessibility(androidContext.getString(R.string.wcag_card_scanned))
    }
    scanningState.value = false
}

/**
 * Setting null changes the key of the OCR LaunchedEffect in CardActivationBox, so the effect
 * restarts.
 */
private fun clearState(ocrError: MutableState<PendingIntent?>) {
    ocrError.value = null
}

/**
 * Each event carries a TextFieldValue routed to one field: CvvChanged to the CVV,
 * ExpiryChanged to the expiry, HolderChanged to the holder, EmailChanged to the e-mail, and
 * NumberChanged to the PAN. Any other CardFieldEvent is ignored.
 */
private fun updateStateFromEvent(
    panState: MutableState<TextFieldValue>,
    expirationDateState: MutableState<TextFieldValue>,
    holderState: MutableState<TextFieldValue>,
    emailState: MutableState<TextFieldValue>,
    cvvState: MutableState<TextFieldValue>,
    f: CardFieldEvent,
) {
    when (f) {
        is CvvChanged -> cvvState.value = f.value
        is ExpiryChanged -> expirationDateState.value = f.value
        is HolderChanged -> holderState.value = f.value
        is EmailChanged -> emailState.value = f.value
        is NumberChanged -> panState.value = f.value
    }
}

/**
 * A null gateway, or a gateway without an OCR launcher, makes this do nothing. Otherwise the
 * pending intent is wrapped in an IntentSenderRequest and launched.
 */
private fun launchOcrIntent(googlePay: GooglePayGateway?, it: PendingIntent) {
    googlePay?.ocrLauncher?.launch(
        IntentSenderRequest.Builder(it).build()
    )
}

/**
 * The button shows a spinner while errorStatus is ImageLoading and is dimmed (still pressable)
 * when enabled is false. The "activateButton" tag lets UI tests find it.
 */
@Composable
private fun activateButton(
    retry: (CardActivationEvent) -> Unit,
    enabled: Boolean,
    keyboardController: SoftwareKeyboardController?,
    focusManager: FocusManager,
    acceptedState: MutableState<Boolean>,
    status: AmountState<RegulationsUI>,
    errorStatus: AmountState<*>,
    panFieldValue: TextFieldValue,
    expirationDateFieldValue: TextFieldValue,
    holderFieldValue: TextFieldValue,
    emailFieldValue: TextFieldValue,
    cvvValue: TextFieldValue,
    contentObject: APGateway,
) {
    val nextActionLabel = stringResource(R.string.common_next)
    val buttonModifier = Modifier
        .fillMaxWidth()
        .testTag("activateButton")
    PayButton(
        onClick = {
            submitCardForm(
                keyboardController,
                focusManager,
                retry,
                status,
                enabled,
                panFieldValue,
                expirationDateFieldValue,
                holderFieldValue,
                emailFieldValue,
                cvvValue,
                contentObject,
                acceptedState
            )
        },
        text = nextActionLabel,
        modifier = buttonModifier,
        loading = errorStatus is ImageLoading,
        consentRequired = !enabled,
    )
}

/**
 * The order matters. The keyboard is hidden and focus cleared first, then the local flag and the
 * regulations' own acceptedState are set to true even when canPay is false, and only after that is
 * the event sent.
 */
private fun submitCardForm(
    keyboardController: SoftwareKeyboardController?,
    focusManager: FocusManager,
    retry: (CardActivationEvent) -> Unit,
    status: AmountState<RegulationsUI>,
    canPay: Boolean,
    panFieldValue: TextFieldValue,
    expirationDateFieldValue: TextFieldValue,
    holderFieldValue: TextFieldValue,
    emailFieldValue: TextFieldValue,
    cvvValue: TextFieldValue,
    contentObject: APGateway,
    acceptedState: MutableState<Boolean>,
) {
    var scannedCardHolder: ScannedCard? = null
    keyboardController?.hide()
    focusManager.clearFocus(force = true)
    acceptedState.value = true
    status.value?.acceptedState?.value = true
    // canPay is the button's enabled flag, so a click while disabled sends nothing.
    if (canPay) {
        // the field holds MMyy, the parser expects MM/yy
        var rawDate = expirationDateFieldValue.text
        // The text needs at least two characters: "1130" becomes "11/30", while shorter text
        // throws StringIndexOutOfBoundsException.
        rawDate = "${rawDate.substring(0, 2)}/${rawDate.substring(2)}"
        // The calendar starts at the current time and is then overwritten by the parsed date.
        val calendar = GregorianCalendar()
        val format = SimpleDateFormat("MM/yy", Locale.US)
        // Non-lenient parsing rejects months such as 13. Text that cannot be parsed makes parse
        // throw ParseException, so no event is sent.
        format.isLenient = false
        format.parse(rawDate)?.let { calendar.time = it }
        // Calendar.MONTH is zero-based, hence the +1: "11/30" gives MONTH 10, which is sent as 11.
        // The currency is the first of GooglePayConfig.currencies(), and first() throws
        // NoSuchElementException if that list is empty.
        retry(
            CardPaymentEvent(
                contentObject,
                APCardData(
                    panFieldValue.text,
                    calendar.get(Calendar.MONTH) + 1,
                    calendar.get(Calendar.YEAR),
                    cvvValue.text,
                    holderFieldValue.text,
                    emailFieldValue.text
                ),
                GooglePayConfig.currencies().first(),
                scannedCardHolder,
                false
            )
        )
    }
}

/**
 * Reading each State's value here makes this composable recompose when any of them changes. It
 * then passes plain values and callbacks to Content.
 */
@Composable
private fun renderContent(
    sessionViewState: TokenSession,
    activationTextColor: APThemeColor,
    activationTextSize: TextUnit,
    panState: MutableState<TextFieldValue>,
    expirationDateState: MutableState<TextFieldValue>,
    holderState: MutableState<TextFieldValue>,
    emailState: MutableState<TextFieldValue>,
    cvvState: MutableState<TextFieldValue>,
    nfcAdapter: NfcAdapter?,
    googlePay: GooglePayGateway?,
    regulationsValue: State<AmountState<RegulationsUI>>,
    customerFeeValue: State<AmountState<APCustomerFee>>,
    activationValue: State<AmountState<*>>,
    ocrError: MutableState<PendingIntent?>,
    scanningState: MutableState<Boolean>,
    contentObject: APGateway,
) {
    val status = regulationsValue.value
    val feeStatus = customerFeeValue.value
    // remember keyed on the session keeps one method reference across recompositions, so Content
    // gets a stable retry lambda. A different session creates a new one.
    val retry = remember(sessionViewState) { sessionViewState::send }
    val errorStatus = activationValue.value
    val cvvValue = cvvState.value
    val holderFieldValue = holderState.value
    val emailFieldValue = emailState.value
    val panFieldValue = panState.value
    val expirationDateFieldValue = expirationDateState.value
    val ocrError = ocrError.value
    val scanningCardState = scanningState.value
    // Form edits arrive as CardFieldEvent and are written into the five field holders, which
    // feeds the new text back into the next composition.
    val onFieldChange: (CardFieldEvent) -> Unit = { f ->
            updateStateFromEvent(panState, expirationDateState, holderState, emailState, cvvState, f)
        }
    val onCardScanned: (PendingIntent) -> Unit = { onCardScanned: PendingIntent ->
            launchOcrIntent(googlePay, onCardScanned)
        }
    // A missing CARD entry in the flags map counts as regulations shown.
    val regulationsHidden = GooglePayConfig.hiddenRegulations[APGatewayPaymentGroup.CARD] ?: false
    Content(
        contentObject = contentObject,
        activationTextColor = activationTextColor,
        activationTextSize = activationTextSize,
        status = status,
        feeStatus = feeStatus,
        errorStatus = errorStatus,
        retry = retry,
        panFieldValue = panFieldValue,
        holderFieldValue = holderFieldValue,
        emailFieldValue = emailFieldValue,
        expirationDateFieldValue = expirationDateFieldValue,
        cvvValue = cvvValue,
        onFieldChange = onFieldChange,
        ocrError = ocrError,
        nfcAdapter = nfcAdapter,
        onCardScanned = onCardScanned,
        inspectionMode = scanningCardState,
        regulationsHidden = regulationsHidden
    )
}

/**
 * Reloads the whole gateway by sending RetryAction to the session.
 */
private fun dispatchEvent(sessionViewState: TokenSession) {
    sessionViewState.send(RetryAction)
}

/**
 * Wraps the gateway in GatewayInfoEvent and passes it to the callback, which renderContent binds
 * to the session's send.
 */
private fun notifyGatewayClick(onRegulationChanged: (CardActivationEvent) -> Unit, contentObject: APGateway) {
    onRegulationChanged.invoke(GatewayInfoEvent(contentObject))
}

/**
 * Called by the middle banner's retry, asking the session to load the gateway's regulations
 * again.
 */
private fun notifyGatewaySelected(onRegulationChanged: (CardActivationEvent) -> Unit, contentObject: APGateway) {
    onRegulationChanged.invoke(GatewaySelectedEvent(contentObject))
}

/**
 * Initial value for the acceptance flag kept by rememberSaveable in Content.
 */
private fun newFalseState(): MutableState<Boolean> = mutableStateOf(false)

@Composable
private fun feeText(
    activationTextColor: APThemeColor,
    activationTextSize: TextUnit,
    value: APCustomerFee,
) {
    // The amount and currency here are the same ones used to build the full string below, so the
    // phrase appears inside that text.
    val amount = AmountFormatter.format(
        value.customerFee,
        2
    )
    val currency = GooglePayConfig.currencies().first()
    val phrase: String = stringResource(
        R.string.gateway_card_activation_fee_content_amount, amount, currency
    )
    val fullStr: String = stringResource(
        R.string.gateway_card_activation_fee_content,
        AmountFormatter.format(
            value.customerFee,
            2
        ),
        GooglePayConfig.currencies().first()
    )
    // the amount phrase is printed bold between the two plain parts of the full text
    val splitted = fullStr.split(phrase)
    // splitted[0] and splitted[1] are both read, so the full text must contain the phrase. If it
    // does not, split returns a single element and splitted[1] throws IndexOutOfBoundsException.
    val strings = listOf(
        splitted[0] to StyleProvider.currentStyle().typography.labelSmall().copy(
            color = activationTextColor.color(),
            fontSize = activationTextSize,
        ),
        phrase to StyleProvider.currentStyle().typography.labelSmallBold().copy(
            color = activationTextColor.color(),
            fontSize = activationTextSize,
        ),
        splitted[1] to StyleProvider.currentStyle().typography.labelSmall().copy(
            color = activationTextColor.color(),
            fontSize = activationTextSize,
        ),
    )
    // The base style uses the plain label style with the same colour and size as the unbolded
    // parts.
    Text(
        text = StyledText.build(strings),
        style = StyleProvider.currentStyle().typography.labelSmall().copy(
            color = activationTextColor.color(),
            fontSize = activationTextSize,
        ),
    )
}

/**
 * Padded error message tagged "customerFeeError". Its retry sends GatewayInfoEvent rather than
 * RetryAction.
 */
@Composable
private fun feeErrorView(
    onRegulationChanged: (CardActivationEvent) -> Unit,
    contentObject: APGateway,
    throwable: Throwable,
    feeValue: APCustomerFee?,
) {
    ErrorMessageView(
        throwable = throwable,
        onRetry = { notifyGatewayClick(onRegulationChanged, contentObject) },
        modifier = Modifier
            .padding(Dimens.spacingMedium)
            .testTag("customerFeeError"),
    )
}

/**
 * Fills the available space and is tagged "gatewayError". Its retry sends RetryAction through
 * dispatchEvent.
 */
@Composable
private fun gatewayErrorView(
    sessionViewState: TokenSession,
    e: Throwable,
    contentObject: APGateway?,
) {
    ErrorMessageView(
        throwable = e,
        onRetry = { dispatchEvent(sessionViewState) },
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = Dimens.spacingMedium, vertical = Dimens.spacingSmall)
            .testTag("gatewayError")
    )
}

/*
 * The card form of the card payment box and the card activation box: number, holder, e-mail,
 * expiry (MMyy digits) and CVV fields. Every edit goes out as its CardFieldEvent, and once pay was
 * pressed (acceptedRegulations) invalid fields show as errors. A scan button in the number field
 * appears when a card recognition intent (ocrError) is ready.
 */
package intent.state

import android.app.PendingIntent
import android.nfc.NfcAdapter
import androidx.annotation.StringRes
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import common.CardValidator
import eu.quarivia.pay.sdk.R
import model.CardFieldEvent
import model.CvvChanged
import model.EmailChanged
import model.ExpiryChanged
import model.HolderChanged
import model.NumberChanged
import theme.Dimens

/**
 * Every error flag is gated on acceptedRegulations, which CardContent sets on the first pay press,
 * so untouched fields stay neutral until then; each rule matches a check in CardContent's
 * canSubmitCard, so a red field is one that keeps the card payment from being sent.
 */
@Composable
fun CardForm(
    nfcAdapter: NfcAdapter?,
    panFieldValue: TextFieldValue,
    holderFieldValue: TextFieldValue,
    emailFieldValue: TextFieldValue,
    expirationDateFieldValue: TextFieldValue,
    cvvValue: TextFieldValue,
    ocrError: PendingIntent?,
    onFieldChange: (CardFieldEvent) -> Unit,
    onCardScanned: (PendingIntent) -> Unit,
    acceptedRegulations: Boolean,
    inspectionMode: Boolean,
) {
    Column(verticalArrangement = Arrangement.spacedBy(Dimens.spacingSmall)) {
        // Only this field gets a trailing icon, and only while ocrError holds an intent; when it
        // is null the let yields null and no scan button is drawn.
        CardField(
            panFieldValue, R.string.gateway_card_number_label, "cardNumberInput", KeyboardType.Number,
            acceptedRegulations && CardValidator.isNumberInvalid(panFieldValue.text),
            { onFieldChange(NumberChanged(it)) },
            ocrError?.let { intent ->
                {
                    // The press hands the captured intent to onCardScanned, which CardGatewayBox
                    // wraps in an IntentSenderRequest for its OCR launcher.
                    IconButton(onClick = { onCardScanned(intent) }, modifier = Modifier.testTag("scanCardButton")) {
                        Icon(painterResource(R.drawable.ic_gateway_group_card), contentDescription = null)
                    }
                }
            },
        )
        // Holder is checked only for emptiness, so a single space counts as filled.
        CardField(
            holderFieldValue, R.string.gateway_card_holder_label, "cardHolderInput", KeyboardType.Text,
            acceptedRegulations && holderFieldValue.text.isEmpty(),
            { onFieldChange(HolderChanged(it)) },
        )
        // Email has the same emptiness-only check; no address format is validated here.
        CardField(
            emailFieldValue, R.string.gateway_card_email_label, "cardEmailInput", KeyboardType.Email,
            acceptedRegulations && emailFieldValue.text.isEmpty(),
            { onFieldChange(EmailChanged(it)) },
        )
        // Expiry is typed as digits in MMyy form, e.g. 0527, which CardContent splits after two
        // characters into "05/27".
        CardField(
            expirationDateFieldValue, R.string.gateway_card_expiry_label, "cardExpiryInput", KeyboardType.Number,
            acceptedRegulations && CardValidator.isExpiryInvalid(expirationDateFieldValue.text),
            { onFieldChange(ExpiryChanged(it)) },
        )
        // Valid only at exactly three digits: "123" passes, while "12", "1234" and "12a" are
        // errors.
        CardField(
            cvvValue, R.string.gateway_card_cvv_label, "cardCvvInput", KeyboardType.NumberPassword,
            acceptedRegulations && !(cvvValue.text.length == 3 && cvvValue.text.all { it.isDigit() }),
            { onFieldChange(CvvChanged(it)) },
        )
    }
}

/**
 * Shared field: full width, single line, tagged for tests, with keyboardType choosing which keypad
 * opens.
 */
@Composable
private fun CardField(
    value: TextFieldValue,
    @StringRes label: Int,
    tag: String,
    keyboardType: KeyboardType,
    isError: Boolean,
    onValueChange: (TextFieldValue) -> Unit,
    trailingIcon: (@Composable () -> Unit)? = null,
) {
    // Taking a TextFieldValue rather than a String keeps cursor and selection across the round
    // trip through onFieldChange and the caller's state.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = Modifier.fillMaxWidth().testTag(tag),
        label = { Text(stringResource(label)) },
        trailingIcon = trailingIcon,
        isError = isError,
        keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
        singleLine = true,
    )
}

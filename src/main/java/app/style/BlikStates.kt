/*
 * Remembered holders for the payment forms: text field values (the BLIK code, the card fields)
 * and the device's NFC adapter.
 */
package app.style

import android.nfc.NfcAdapter
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.TextFieldValue

object BlikStates {

    @Composable
    fun rememberBlikInput(): MutableState<TextFieldValue> = remember { mutableStateOf(TextFieldValue("")) }

    @Composable
    fun rememberTextFieldState(): MutableState<TextFieldValue> = remember { mutableStateOf(TextFieldValue("")) }

    /** Null in inspection mode (previews), otherwise the default adapter, which is null without NFC. */
    @Composable
    fun rememberNfcAdapter(inspectionMode: Boolean): NfcAdapter? {
        val context = LocalContext.current
        return remember(inspectionMode) { if (inspectionMode) null else NfcAdapter.getDefaultAdapter(context) }
    }
}

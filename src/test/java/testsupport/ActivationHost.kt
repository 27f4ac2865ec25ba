/*
 * Shows CardActivationBox in a real activity as a host app does, and records what reaches the
 * host's callbacks.
 */
package testsupport

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.unit.sp
import cardactivation.CardActivationBox
import cardactivation.PaymentResult
import eu.quarivia.pay.sdk.ui.style.APThemeColor

class ActivationHost(private val rule: ComposeRule) {

    val done = mutableListOf<PaymentResult>()
    val errors = mutableListOf<PaymentResult>()

    /** inspection shows the box as a layout preview does. */
    fun show(inspection: Boolean = false) {
        rule.setContent {
            CompositionLocalProvider(LocalInspectionMode provides inspection) {
            Column(Modifier.verticalScroll(rememberScrollState())) {
                CardActivationBox(
                    onActivationDone = { done += it },
                    onActivationError = { errors += it },
                    onPaymentRequest = null,
                    token = "test-token",
                    activationTextColor = APThemeColor(0xFF222222),
                    activationTextSize = 12.sp,
                )
            }
            }
        }
    }
}

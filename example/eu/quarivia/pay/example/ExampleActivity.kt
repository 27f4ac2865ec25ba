/*
 * A host app's part, and no more: init the SDK, show the payment method list and the card
 * activation box, and show what reaches the host's callbacks on screen and in the log.
 */
package eu.quarivia.pay.example

import android.os.Bundle
import android.util.Log
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.sp
import app.regulation.ui.GatewayListScreen
import cardactivation.CardActivationBox
import eu.quarivia.pay.sdk.Autopay
import eu.quarivia.pay.sdk.AutopayConfig
import eu.quarivia.pay.sdk.model.APEnvironmentType
import eu.quarivia.pay.sdk.model.APGatewayPaymentGroup
import eu.quarivia.pay.sdk.ui.style.APThemeColor
import java.math.BigDecimal

/**
 * Nothing here survives recreation: the events list and the SDK init are both redone on each
 * onCreate.
 */
class ExampleActivity : ComponentActivity() {

    /**
     * Snapshot state, so each report appends a line and recomposes the column, which then shows
     * its last three entries.
     */
    private val events = mutableStateListOf<String>()

    /**
     * Takes Any, so one function reference fits every callback below whatever its parameter type;
     * the same toString goes to the log under the tag Example and to the screen.
     */
    private fun report(event: Any) {
        Log.i("Example", event.toString())
        events += event.toString()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The backend address comes from the system property autopay.backend.url (see README).
        Autopay.init(
            AutopayConfig(
                serviceId = "102030",
                token = "example-token",
                acceptorId = "102030",
                environmentType = APEnvironmentType.DEV,
            )
        )
        setContent {
            // The column scrolls because the gateway list and the activation box together can be
            // taller than the screen.
            Column(Modifier.verticalScroll(rememberScrollState())) {
                // Every payment group is made visible, and every host callback feeds report, so
                // each state change and payment result shows up in the list.
                GatewayListScreen(
                    amount = BigDecimal("49.99"),
                    paymentSummary = "Order #1001",
                    visibleGateways = APGatewayPaymentGroup.values().toList(),
                    paymentTitle = "Order #1001",
                    paymentDescription = "Order #1001",
                    paymentNote = null,
                    onPaymentStateChange = ::report,
                    onPreTransactionDone = ::report,
                    onPreTransactionError = ::report,
                    onPaymentAction = ::report,
                )
                // Its callbacks also feed report, so card activation results land in the same
                // list.
                CardActivationBox(
                    onActivationDone = ::report,
                    onActivationError = ::report,
                    onPaymentRequest = ::report,
                    token = null,
                    activationTextColor = APThemeColor(0xFF374151),
                    activationTextSize = 12.sp,
                )
                // takeLast(3) returns the whole list when it holds fewer entries, and nothing is
                // drawn while the list is empty.
                events.takeLast(3).forEach { Text(it, fontSize = 10.sp) }
            }
        }
    }
}

/*
 * The summary above the gateway list: the payment's description and the amount to pay, with the
 * selected gateway's customer fee added once a gateway is selected.
 */
package components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import app.config.GooglePayConfig
import app.style.StyleProvider
import eu.quarivia.pay.sdk.model.APCustomerFee
import eu.quarivia.pay.sdk.model.APSdkState
import formatting.AmountFormatter
import java.math.BigDecimal

@Composable
fun GatewayListSummary(
    paymentSummary: String,
    amount: BigDecimal,
    customerFee: APCustomerFee?,
    sdkState: APSdkState,
) {
    val fee = customerFee?.customerFee?.takeIf { sdkState is APSdkState.APGatewaySelected } ?: BigDecimal.ZERO
    Column(Modifier.fillMaxWidth()) {
        Text(paymentSummary, style = StyleProvider.currentStyle().typography.labelMedium())
        Text(
            text = "${AmountFormatter.format(amount.add(fee))} ${GooglePayConfig.currencies().first()}",
            style = StyleProvider.currentStyle().typography.labelLarge(),
        )
    }
}

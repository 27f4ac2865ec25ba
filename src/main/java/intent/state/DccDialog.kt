/*
 * The dynamic currency conversion offer for a card payment: the amount in the card's currency and
 * the rate, with a choice to pay in the card's currency (ACCEPTED) or the merchant's (DECLINED).
 */
package intent.state

import androidx.compose.foundation.layout.Column
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import app.config.GooglePayConfig
import app.model.DccState
import dcc.DccData
import eu.quarivia.pay.sdk.R
import formatting.AmountFormatter

@Composable
fun DccDialog(
    dccData: DccData,
    onChoice: (DccState) -> Unit,
    onDismiss: () -> Unit,
) {
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = { onChoice(DccState.ACCEPTED) }, modifier = Modifier.testTag("dccAcceptButton")) {
                Text(stringResource(R.string.gateway_card_dcc_pay_in_currency, dccData.currency.orEmpty()))
            }
        },
        dismissButton = {
            TextButton(onClick = { onChoice(DccState.DECLINED) }, modifier = Modifier.testTag("dccDeclineButton")) {
                Text(stringResource(R.string.gateway_card_dcc_pay_in_currency, GooglePayConfig.currencies().first()))
            }
        },
        text = {
            Column {
                Text("${AmountFormatter.format(dccData.amount)} ${dccData.currency.orEmpty()}")
                Text(stringResource(R.string.gateway_card_dcc_rate, dccData.rate?.toPlainString().orEmpty()))
            }
        },
    )
}

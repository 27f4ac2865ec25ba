/*
 * The customer fee line: the fee amount and currency as a link once loaded, a progress bar while
 * loading, the error (tap to retry) on failure.
 */
package components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextDecoration
import app.config.GooglePayConfig
import app.style.StyleProvider
import formatting.AmountFormatter
import state.ItemState

/**
 * Draws one of three looks from the fee state, and Idle or any other state draws nothing. onClick
 * serves both as the link's tap and as the retry on failure.
 */
@Composable
fun ContentLink(
    customerFee: ItemState<*>,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
) {
    // A Collected state whose customerFee() gives null draws nothing. The currency is always the
    // first configured one, not taken from the fee, so the configuration needs at least one
    // currency or first() throws.
    when (customerFee) {
        is ItemState.Collected -> customerFee.customerFee()?.let { fee ->
            Text(
                text = "${AmountFormatter.format(fee.customerFee)} ${GooglePayConfig.currencies().first()}",
                modifier = modifier.testTag("customerFeeLink").clickable(onClick = onClick),
                style = StyleProvider.currentStyle().typography.labelSmall().copy(
                    color = StyleProvider.currentStyle().gatewayTitleStyle.iconColor.color(),
                    textDecoration = TextDecoration.Underline,
                ),
            )
        }
        is ItemState.ImageLoading -> LinearProgressIndicator(modifier.fillMaxWidth())
        is ItemState.Failed -> ErrorMessageView(customerFee.error, onClick, modifier)
        else -> Unit
    }
}

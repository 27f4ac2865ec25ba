/*
 * The pay button of every payment section. enabled = false disables it; consentRequired only dims
 * it (it stays clickable, so a press can ask for the regulations); loading adds a progress bar;
 * showLogo puts the Google Pay group's icon before the text.
 */
package components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import eu.quarivia.pay.sdk.R

@Composable
fun PayButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    text: String = stringResource(R.string.pay_button),
    enabled: Boolean = true,
    loading: Boolean = false,
    consentRequired: Boolean = false,
    showLogo: Boolean = false,
) {
    Button(
        onClick = onClick,
        modifier = modifier.alpha(if (consentRequired) 0.6f else 1f),
        enabled = enabled,
    ) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                if (showLogo) Icon(painterResource(R.drawable.ic_gateway_group_google_pay), null, tint = Color.Unspecified)
                Text(text)
            }
            if (loading) LinearProgressIndicator(Modifier.fillMaxWidth())
        }
    }
}

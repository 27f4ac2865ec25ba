/*
 * The gap closing an expanded card section.
 */
package components

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import theme.Dimens

@Composable
fun GatewayBoxFooter() {
    Spacer(Modifier.height(Dimens.paddingLarge))
}

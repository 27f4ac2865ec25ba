/*
 * The line between the sections of the gateway list, and the gap below its summary.
 */
package theme

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

object Separators {
    @Composable
    fun divider() = HorizontalDivider()

    @Composable
    fun spacer() = Spacer(Modifier.height(Dimens.spacingLarge))
}

/*
 * Vertical gaps inside an expanded payment section (BLIK, VISA, Google Pay, card activation).
 * instance is the object itself.
 */
package theme

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

object BlikEffects {
    val instance: BlikEffects get() = this

    @Composable
    fun onEnter() = gap()

    @Composable
    fun onChange() = gap()

    @Composable
    fun onLeave() = gap()

    @Composable
    fun ItemSpacer() = gap()

    @Composable
    fun Spacer() = gap()

    @Composable
    fun Separator() = gap()
}

@Composable
private fun gap() = Spacer(Modifier.height(Dimens.spacingMedium))

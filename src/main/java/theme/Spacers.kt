/*
 * Vertical gaps between the parts of a payment section.
 */
package theme

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * Each gap is a fixed-height Spacer, so it adds space only in a vertical layout; ItemSpacer and
 * VerticalMedium both come to 8dp through different Dimens names.
 */
object Spacers {
    @Composable
    fun SectionSpacer() = Spacer(Modifier.height(Dimens.spacingLarge))

    @Composable
    fun ItemSpacer() = Spacer(Modifier.height(Dimens.spacingMedium))

    @Composable
    fun VerticalMedium() = Spacer(Modifier.height(Dimens.paddingMedium))
}

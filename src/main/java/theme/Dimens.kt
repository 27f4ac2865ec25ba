/*
 * Spacing and padding sizes shared by the payment sections.
 */
package theme

import androidx.compose.ui.unit.dp

/**
 * All sizes are in dp, and several names share one value, so changing a name's value moves only
 * the places that use that name, not others of equal size.
 */
object Dimens {
    val spacingSmall = 4.dp
    val spacingMedium = 8.dp
    val spacingLarge = 16.dp

    val paddingSmall = 4.dp
    val paddingMedium = 8.dp
    val paddingLarge = 12.dp
    val paddingExtraLarge = 16.dp
    val paddingVertical = 8.dp
    val spacing = 8.dp

    val bannerSpacing = 12.dp
    val bannerTopPadding = 12.dp
    val bannerBottomPadding = 12.dp
    val bottomBannerSpacing = 12.dp
    val regulationsSpacing = 12.dp

    val contentLinkSpacing = 8.dp
    val linkSpacing = 8.dp
    val feeSpacing = 8.dp
    val gridSpacing = 8.dp
}

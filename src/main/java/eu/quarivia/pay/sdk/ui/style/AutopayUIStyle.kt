/*
 * The look of the SDK's screens, set by Autopay.setUiStyle: text styles, the colours of the
 * gateway headers and the auto-payment switch, and the bank grid.
 */
package eu.quarivia.pay.sdk.ui.style

import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Every part has a default, so AutopayUIStyle() alone is a complete style; CardContent takes the
 * header icon colour from gatewayTitleStyle for inline boxes and from gatewayButtonStyle for
 * collapsed ones.
 */
data class AutopayUIStyle(
    val typography: APTypography = APTypography(),
    val gatewayTitleStyle: APGatewayStyle = APGatewayStyle(APThemeColor(0xFF1A56DB)),
    val gatewayButtonStyle: APGatewayStyle = APGatewayStyle(APThemeColor(0xFF4B5563)),
    val switchStyle: APSwitchStyle = APSwitchStyle(),
    val bankGridStyle: APBankGridStyle = APBankGridStyle(),
)

/** Text styles; fontFamily is what Autopay.updateFont replaces. */
data class APTypography(
    val fontFamily: FontFamily = FontFamily.Default,
    val textColor: APThemeColor = APThemeColor(0xFF111827),
) {
    /**
     * Sizes are in sp: labelLarge is 16 sp at weight 500, labelMedium 14 sp at 400, labelSmall 12
     * sp at 400, and labelSmallBold 12 sp at 500.
     */
    fun labelLarge() = style(16, FontWeight.W500)
    fun labelMedium() = style(14, FontWeight.W400)
    fun labelSmall() = style(12, FontWeight.W400)
    fun labelSmallBold() = style(12, FontWeight.W500)

    /**
     * Builds a fresh TextStyle on each call from textColor and fontFamily, so a copy with another
     * fontFamily changes all four label styles at once.
     */
    private fun style(size: Int, weight: FontWeight) =
        TextStyle(color = textColor.color(), fontSize = size.sp, fontWeight = weight, fontFamily = fontFamily)
}

data class APGatewayStyle(val iconColor: APThemeColor)

/**
 * Read by the auto-payment switch in CardContent, which copies these six colours over
 * SwitchDefaults.colors().
 */
data class APSwitchStyle(
    val checkedThumbColor: APThemeColor = APThemeColor(0xFFFFFFFF),
    val uncheckedThumbColor: APThemeColor = APThemeColor(0xFF6B7280),
    val checkedBorderColor: APThemeColor = APThemeColor(0xFF1A56DB),
    val uncheckedBorderColor: APThemeColor = APThemeColor(0xFF6B7280),
    val checkedTrackColor: APThemeColor = APThemeColor(0xFF1A56DB),
    val uncheckedTrackColor: APThemeColor = APThemeColor(0xFFE5E7EB),
)

/**
 * Grid defaults are three columns of 64 dp cells with an 8 dp corner radius.
 */
data class APBankGridStyle(
    val columns: Int = 3,
    val cellHeight: Dp = 64.dp,
    val radius: Dp = 8.dp,
    val backgroundColor: APThemeColor = APThemeColor(0xFFFFFFFF),
    val checkedBorderColor: APThemeColor = APThemeColor(0xFF1A56DB),
    val uncheckedBorderColor: APThemeColor = APThemeColor(0xFFD1D5DB),
)

/*
 * A colour of the SDK's style, given as ARGB.
 */
package eu.quarivia.pay.sdk.ui.style

import androidx.compose.ui.graphics.Color

data class APThemeColor(val argb: Long) {
    fun color(): Color = Color(argb)
}

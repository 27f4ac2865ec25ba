/*
 * Joins text parts, each in its own style, into one AnnotatedString.
 */
package app.style

import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withStyle

object StyledText {

    fun build(parts: List<Pair<String, TextStyle>>): AnnotatedString = buildAnnotatedString {
        parts.forEach { (text, style) -> withStyle(style.toSpanStyle()) { append(text) } }
    }
}

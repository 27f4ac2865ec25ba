/*
 * Shows a field's text through a mask: each '#' takes the next character and any other mask
 * character is inserted as is, e.g. "### ###" shows "123456" as "123 456".
 */
package app.style

import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.input.OffsetMapping
import androidx.compose.ui.text.input.TransformedText
import androidx.compose.ui.text.input.VisualTransformation

class BlikMaskTransformation(private val mask: String) : VisualTransformation {

    override fun filter(text: AnnotatedString): TransformedText {
        val out = StringBuilder()
        // Position in the shown text of each original character, and of the end.
        val toShown = IntArray(text.length + 1)
        var i = 0
        for (m in mask) {
            if (i >= text.length) break
            if (m == '#') {
                toShown[i] = out.length
                out.append(text[i++])
            } else {
                out.append(m)
            }
        }
        // Text longer than the mask is shown unmasked after it.
        while (i < text.length) {
            toShown[i] = out.length
            out.append(text[i++])
        }
        toShown[text.length] = out.length
        return TransformedText(AnnotatedString(out.toString()), object : OffsetMapping {
            override fun originalToTransformed(offset: Int): Int = toShown[offset]
            override fun transformedToOriginal(offset: Int): Int = toShown.count { it < offset }.coerceAtMost(text.length)
        })
    }
}

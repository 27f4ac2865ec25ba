/*
 * The BLIK code field: an outlined text field with a hint, shown through the given mask, with the
 * error text under it. semanticsName is its test tag and semanticsDescription its content
 * description (merged with the field's own semantics when semanticsForced). presentAs centres the
 * code.
 */
package components

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import app.style.StyleProvider

@Composable
fun BlikInputField(
    value: TextFieldValue,
    modifier: Modifier,
    transformation: VisualTransformation,
    keyboardOptions: KeyboardOptions,
    keyboardActions: KeyboardActions,
    onValueChange: (TextFieldValue) -> Unit,
    error: String?,
    hint: String,
    presentAs: Boolean,
    semanticsDescription: String,
    semanticsForced: Boolean,
    semanticsName: String,
) {
    val style = StyleProvider.currentStyle().typography.labelLarge()
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier
            .fillMaxWidth()
            .testTag(semanticsName)
            .semantics(mergeDescendants = semanticsForced) { contentDescription = semanticsDescription },
        textStyle = if (presentAs) style.copy(textAlign = TextAlign.Center) else style,
        placeholder = { Text(hint) },
        supportingText = error?.let { { Text(it) } },
        isError = error != null,
        visualTransformation = transformation,
        keyboardOptions = keyboardOptions,
        keyboardActions = keyboardActions,
        singleLine = true,
    )
}

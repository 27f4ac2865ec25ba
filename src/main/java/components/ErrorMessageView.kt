/*
 * An error's message, centred; tapping the view retries.
 */
package components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import app.style.StyleProvider

/**
 * Shows the error's own message, else its cause's message, else an empty text.
 */
@Composable
fun ErrorMessageView(
    throwable: Throwable,
    onRetry: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The clickable goes on the whole Box, so a tap anywhere in the area calls onRetry, not just a
    // tap on the text.
    Box(modifier.clickable(onClick = onRetry), contentAlignment = Alignment.Center) {
        // An error whose own message is null but whose cause has one shows the cause's text.
        Text(
            text = throwable.message ?: throwable.cause?.message.orEmpty(),
            textAlign = TextAlign.Center,
            style = StyleProvider.currentStyle().typography.labelMedium(),
        )
    }
}

/*
 * A thin progress bar shown while RequestRunner has a request running.
 */
package components

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import app.style.RequestRunner

@Composable
fun LoadingIndicator() {
    if (RequestRunner.running > 0) LinearProgressIndicator(Modifier.fillMaxWidth())
}

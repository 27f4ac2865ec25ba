/*
 * A gateway's icon from downloaded bytes; the placeholder until they are loaded or when they do
 * not decode.
 */
package components

import android.graphics.BitmapFactory
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import state.ItemState

/**
 * The caller's modifier sets the box size; the image and the placeholder are both drawn inside it.
 */
@Composable
fun GatewayImageBox(
    imageBytes: ItemState<ByteArray>,
    modifier: Modifier,
    contentDescription: String,
    placeholder: @Composable BoxScope.() -> Unit,
) {
    // Only a Collected state yields bytes, so Idle, loading and failed states all give null here
    // and show the placeholder.
    val bytes = (imageBytes as? ItemState.Collected)?.value
    // Keyed on the array, which compares by identity, so decoding runs once per new array rather
    // than on each recomposition. decodeByteArray returns null for data it cannot decode.
    val bitmap = remember(bytes) { bytes?.let { BitmapFactory.decodeByteArray(it, 0, it.size) } }
    Box(modifier) {
        if (bitmap != null) {
            // The image fills the box and takes the box's size.
            Image(bitmap.asImageBitmap(), contentDescription, Modifier.fillMaxSize())
        } else {
            // The placeholder draws in BoxScope, so it can align itself within the box.
            placeholder()
        }
    }
}

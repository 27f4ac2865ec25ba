/*
 * Minimum heights of the list's title row and of clickable rows.
 */
package theme

import androidx.compose.ui.unit.dp

object BoxSize {
    val minHeight = 56.dp
    val minRowHeight = 48.dp
}

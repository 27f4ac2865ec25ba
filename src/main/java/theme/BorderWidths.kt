/*
 * Border widths of a bank tile, selected or not.
 */
package theme

import androidx.compose.ui.unit.dp

object BorderWidths {
    val selected = 2.dp
    val unselected = 1.dp
}

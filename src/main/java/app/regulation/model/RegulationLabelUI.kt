/*
 * One regulation label in UI form. Its checkbox writes accepted, which is Compose state so the
 * banners and pay buttons follow it; it is outside equals and hashCode.
 */
package app.regulation.model

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

data class RegulationLabelUI(
    val id: Int,
    val text: String,
    val position: BannerPosition,
    val showCheckbox: Boolean,
    val checkboxRequired: Boolean,
) {
    var accepted by mutableStateOf(false)
}

/*
 * The regulation labels of one banner position (TOP, MIDDLE or BOTTOM), each as text with a
 * checkbox where the label has one. Once pay was pressed (acceptedState), a required unchecked
 * label shows in the error colour. The state form draws the loaded regulations, or the error with
 * a retry.
 */
package components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import app.regulation.model.BannerPosition
import app.regulation.model.RegulationsUI
import app.style.StyleProvider
import state.ItemState

/**
 * Draws nothing unless the chosen position has labels; each label becomes one row, and its
 * checkbox writes label.accepted directly, so acceptance lives in the RegulationsUI, not in this
 * composable.
 */
@Composable
fun RegulationsBanner(
    regulations: RegulationsUI,
    bannerPosition: BannerPosition,
    paddingValues: PaddingValues,
) {
    // Any position outside the three listed falls to the else branch and gets an empty list, which
    // the check below turns into no output.
    val labels = when (bannerPosition) {
        BannerPosition.TOP -> regulations.topRegulations
        BannerPosition.MIDDLE -> regulations.middleRegulations
        BannerPosition.BOTTOM -> regulations.bottomRegulations
        else -> emptyList()
    }
    // Returning before the Column means an empty position adds no padding either.
    if (labels.isEmpty()) return
    Column(Modifier.padding(paddingValues)) {
        // A row is in error only when pay was pressed, the checkbox is required and the label is
        // unaccepted; a required label ticked before the press never turns red.
        labels.forEach { label ->
            val error = regulations.acceptedState.value && label.checkboxRequired && !label.accepted
            val style = StyleProvider.currentStyle().typography.labelSmall()
            Row(verticalAlignment = Alignment.CenterVertically) {
                if (label.showCheckbox) {
                    Checkbox(
                        checked = label.accepted,
                        onCheckedChange = { label.accepted = it },
                        modifier = Modifier.testTag("regulationCheckbox_${label.id}"),
                        colors = if (error) {
                            // Only the unchecked border takes the error colour; a checked box is
                            // never in error, since error needs the label unaccepted.
                            CheckboxDefaults.colors(uncheckedColor = MaterialTheme.colorScheme.error)
                        } else {
                            CheckboxDefaults.colors()
                        },
                    )
                }
                // The text turns red whenever error is true, also for a label shown without a
                // checkbox.
                Text(
                    text = label.text,
                    style = if (error) style.copy(color = MaterialTheme.colorScheme.error) else style,
                )
            }
        }
    }
}

/**
 * Draws the RegulationsUI when the state yields one; otherwise only a Failed state draws
 * ErrorMessageView with onClick, and any other state draws nothing.
 */
@Composable
fun RegulationsBanner(
    regulations: ItemState<*>,
    bannerPosition: BannerPosition,
    paddingValues: PaddingValues,
    onClick: () -> Unit,
) {
    val regulationsUi = regulations.regulationsUi()
    if (regulationsUi != null) {
        RegulationsBanner(regulationsUi, bannerPosition, paddingValues)
    } else if (regulations is ItemState.Failed) {
        ErrorMessageView(regulations.error, onClick, Modifier.padding(paddingValues))
    }
}

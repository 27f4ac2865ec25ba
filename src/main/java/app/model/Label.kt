/*
 * Holds one label of a regulation, with its placement and checkbox flags.
 */
package app.model

data class Label(
    val labelId: Int,
    val inputLabel: String,
    val placement: LabelPlacement,
    val showCheckbox: Boolean,
    val checkboxRequired: Boolean
)

/*
 * One regulation (terms document) the payer may have to accept, with the labels that present it.
 */
package eu.quarivia.pay.sdk.model

data class APRegulation(
    val regulationId: Int,
    val type: String,
    val url: String,
    val labels: List<Label>,
) {
    /**
     * Text shown for the regulation at one place of the payment form, optionally with a checkbox.
     */
    data class Label(
        val labelId: Int,
        val inputLabel: String,
        val placement: Placement,
        val showCheckbox: Boolean,
        val checkboxRequired: Boolean,
    )

    enum class Placement {
        TOP,
        MIDDLE,
        BOTTOM,
    }
}

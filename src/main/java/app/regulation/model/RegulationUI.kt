/*
 * One regulation in UI form: its id, type (DEFAULT, RECURRING, ...), link and labels.
 */
package app.regulation.model

data class RegulationUI(
    val id: Int,
    val type: String,
    val link: String,
    val labelList: List<RegulationLabelUI>,
)

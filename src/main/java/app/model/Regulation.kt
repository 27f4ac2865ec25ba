/*
 * Holds a single regulation: its id, type, URL and its labels.
 */
package app.model

data class Regulation(
    val regulationId: Int,
    val type: String,
    val url: String,
    val labelList: List<Label>
)

/*
 * Holds a unit's page index along with its label, title and chip text.
 */
package ir.galvaren.app.ui.screens

private data class UnitThemeMeta(
    val pageIndex: Int,
    val label: String,
    val title: String,
    val chipLabel: String
)

/*
 * Renders a unit theme's chipLabel as a single-line, heavy-weight label in the labelLarge
 * typography style, meant to sit inside a Row.
 */
package ir.galvaren.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

@Composable
private fun RowScope.RoadmapChipLabel(meta: UnitThemeMeta) {
    Text(
        text = meta.chipLabel,
        style = MaterialTheme.typography.labelLarge,
        fontWeight = FontWeight.Black,
        maxLines = 1,
    )
}

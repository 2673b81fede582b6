/*
 * Draws one header row that sums up the active source label and the selected level, next to a
 * button that opens or closes the filter panel. The summary text and the button both read the
 * shared MutableState values, so a change to either state recomposes the row.
 */
package ir.galvaren.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import ir.galvaren.app.core.theme.PlayExtendedColors
import ir.galvaren.app.ui.components.PlayOutlined3DButton

/**
 * Holds state shared with its caller; the row only flips showFilters and never writes
 * selectedLevel.
 */
private class DictationSectionRow(
    private val activeSourceLabel: String,
    private val play: PlayExtendedColors,
    private val selectedLevel: MutableState<String>,
    private val showFilters: MutableState<Boolean>
) {
    @Composable
    operator fun invoke() {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 12.dp, vertical = 6.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            // The weight gives the label whatever width the fixed 142 dp button leaves, and the
            // ellipsis cuts a long source name to one line.
            Text(
                "منبع: $activeSourceLabel • سطح: ${selectedLevel.value}",
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.labelLarge,
                color = MaterialTheme.colorScheme.onSurface,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier
                    .weight(1f)
                    .padding(end = 8.dp)
            )

            // The click lambda is remembered so one instance is kept across recompositions; it
            // still toggles correctly because it reads showFilters.value each time it runs.
            PlayOutlined3DButton(
                modifier = Modifier.width(142.dp),
                selected = showFilters.value,
                accent = play.secondaryAction,
                height = 38.dp,
                depth = 11.dp,
                onClick = remember { { showFilters.value = !showFilters.value } }
            ) {
                Icon(Icons.Rounded.Settings, null, modifier = Modifier.size(15.dp))
                // The wording follows showFilters: while the panel is open it offers to close it,
                // otherwise it offers to open it.
                Text(
                    text = if (showFilters.value) "بستن فیلتر ▲" else "فیلتر منبع و سطح ▼",
                    fontWeight = FontWeight.Black,
                    maxLines = 1,
                    style = MaterialTheme.typography.labelMedium
                )
            }
        }
    }
}

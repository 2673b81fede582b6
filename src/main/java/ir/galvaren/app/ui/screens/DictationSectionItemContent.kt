/*
 * Draws the dictation filter panel inside a lazy list item: a rounded, clickable header that shows
 * the current source and an arrow, and, only while showFilters is true, two wrapping rows of
 * pills, one for sources and one for levels. The caller owns all state in the three MutableState
 * parameters. This code reads them, so it recomposes when they change, and passes them on to the
 * click-handler objects. The arrow and both pill rows follow showFilters, so whatever the header's
 * handler does to it decides whether the pills appear.
 */
package ir.galvaren.app.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp

import ir.galvaren.app.core.theme.PlayExtendedColors

@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun LazyItemScope.DictationSectionItemContent(
    selectedSource: MutableState<String>,
    play: PlayExtendedColors,
    showFilters: MutableState<Boolean>,
    selectedLevel: MutableState<String>,
) {
    // Finds the first pair whose first element equals the selected value and shows its second
    // element. If nothing matches, for example a value that is not in the list, the fixed fallback
    // label is shown instead.
    val sourceLabel = DICTATION_SOURCES.firstOrNull { it.first == selectedSource.value }?.second ?: "همه"
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        // The clip uses the same 14dp shape as the Surface and comes before clickable, so the
        // click ripple stays inside the rounded corners. remember with no key builds the handler
        // once and reuses it on every recomposition.
        Surface(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(14.dp))
                .clickable(onClick = remember { DictationFilterToggle(showFilters) }),
            shape = RoundedCornerShape(14.dp),
            color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.5f),
            border = BorderStroke(1.dp, play.cardBorder),
        ) {
            Row(
                modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = "منبع: $sourceLabel",
                    style = MaterialTheme.typography.labelLarge,
                    color = play.secondaryAction,
                )
                // The weighted spacer takes up all the free width, which pushes the arrow to the
                // far end of the header.
                Spacer(modifier = Modifier.weight(1f))
                Text(
                    text = if (showFilters.value) "▲" else "▼",
                    style = MaterialTheme.typography.labelMedium,
                    color = play.secondaryAction.copy(alpha = 0.7f),
                )
            }
        }
        // When the panel is closed, both pill rows leave composition, and their remembered
        // handlers go with them.
        if (showFilters.value) {
            FlowRow(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                // A pill is marked selected when its value equals the current source.
                // remember(value) keeps one handler per value across recompositions.
                DICTATION_SOURCES.forEach { (value, label) ->
                    ShadowingSettingPill(
                        label = label,
                        selected = selectedSource.value == value,
                        selectedTextColor = play.secondaryAction,
                        outlineColor = play.cardBorder,
                        onClick = remember(value) { DictationSourceSelect(value, selectedSource, showFilters) },
                    )
                }
            }
            // Levels are plain strings that serve as both label and compared value. Selected text
            // uses primaryAction here, while the source row uses secondaryAction.
            FlowRow(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                DICTATION_LEVELS.forEach { value ->
                    ShadowingSettingPill(
                        label = value,
                        selected = selectedLevel.value == value,
                        selectedTextColor = play.primaryAction,
                        outlineColor = play.cardBorder,
                        onClick = remember(value) { DictationLevelSelect(value, selectedLevel, showFilters) },
                    )
                }
            }
        }
    }
}

/*
 * Wraps RoadmapSummaryContent in a tactile card with 16dp corners as a lazy-list item. It passes
 * colors, the selected-level state and preferences through unchanged.
 */
package ir.galvaren.app.ui.screens

import android.content.SharedPreferences
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.dp
import ir.galvaren.app.core.theme.PlayExtendedColors
import ir.galvaren.app.ui.components.PlayTactileCard

@Composable
private fun LazyItemScope.RoadmapSummaryItem(
    play: PlayExtendedColors,
    selectedCefr: MutableState<String>,
    prefs: SharedPreferences,
) {
    PlayTactileCard(cornerRadius = 16.dp) {
        RoadmapSummaryContent(play, selectedCefr, prefs)
    }
}

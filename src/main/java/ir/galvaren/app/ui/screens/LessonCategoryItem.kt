/*
 * Renders one lesson-category card in a lazy list. It looks up the hub at the given index and its
 * lesson count, treating a hub missing from the map as 0. It picks an accent colour per hub and
 * builds a click handler from the caller-owned filter states. It then shows a tactile card that is
 * disabled when the count is zero.
 */
package ir.galvaren.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.dp
import ir.galvaren.app.core.theme.PlayExtendedColors
import ir.galvaren.app.ui.components.PlayTactileCard

internal class LessonCategoryItem(
    private val items: List<LessonCategoryHub>,
    private val categoryCounts: Map<LessonCategoryHub, Int>,
    private val play: PlayExtendedColors,
    private val selectedTab: MutableIntState,
    private val selectedLevel: MutableState<String>,
    private val searchQuery: MutableState<String>,
    private val selectedCategory: MutableState<LessonCategoryHub?>,
) {
    @Composable
    fun LazyItemScope.Content(index: Int) {
        val category = items[index]
        // A missing entry yields 0, which disables the card below instead of failing.
        val count = categoryCounts[category] ?: 0
        // This when is an expression with no else branch, so any new LessonCategoryHub value needs
        // its own colour here.
        val color = when (category) {
            LessonCategoryHub.ARTICLE -> play.purpleAccent
            LessonCategoryHub.PODCAST -> play.secondaryAction
            LessonCategoryHub.STORY -> play.primaryAction
            LessonCategoryHub.YOUTUBE -> play.errorAction
        }

        // Keyed on category only, so the handler is rebuilt when this index shows a different hub,
        // not when the shared states change.
        val onClick = remember(category) {
            ResetLessonFilters(
                hub = category,
                selectedTab = selectedTab,
                selectedLevel = selectedLevel,
                searchQuery = searchQuery,
                selectedCategory = selectedCategory,
            )
        }
        PlayTactileCard(
            onClick = onClick,
            enabled = count > 0,
            cornerRadius = 18.dp,
        ) {
            LessonCategoryCardContent(
                color = color,
                count = count,
                category = category,
            )
        }
    }
}

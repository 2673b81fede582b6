/*
 * Restores every lesson filter to its starting value, as a no-argument lambda that writes into the
 * screen's shared state holders.
 */
package ir.galvaren.app.ui.screens

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

internal class ResetLessonFilters(
    private val hub: LessonCategoryHub,
    private val selectedTab: MutableIntState,
    private val selectedLevel: MutableState<String>,
    private val searchQuery: MutableState<String>,
    private val selectedCategory: MutableState<LessonCategoryHub?>
) : () -> Unit {
    override fun invoke() {
        selectedTab.intValue = 0
        selectedLevel.value = "همه"
        searchQuery.value = ""
        // The category returns to the hub given at construction, not to a fixed value.
        selectedCategory.value = hub
    }
}

/*
 * Renders one hub card for a lazy-list index. The hub at that index supplies both a tint color and
 * a lesson count, which are passed together to HubCardContent inside a tactile card. A click runs
 * a HubCountAction that is handed the shared tab, level, search and category states. The card
 * never reads those states itself.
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

// Card for one category hub; it is disabled while the hub has no lessons.
private class LessonHubItemContent(
    private val items: List<LessonCategoryHub>,
    private val categoryCounts: Map<LessonCategoryHub, Int>,
    private val play: PlayExtendedColors,
    private val selectedTabState: MutableIntState,
    private val selectedLevelState: MutableState<String?>,
    private val searchQueryState: MutableState<String>,
    private val selectedCategoryState: MutableState<LessonCategoryHub?>,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val hub = items[index]
        // A hub missing from categoryCounts counts as 0, so its card is disabled instead of
        // failing.
        val count = categoryCounts[hub] ?: 0
        // There is no else branch, so adding a new LessonCategoryHub value will not compile until
        // it gets a tint here.
        val tint =
                when (hub) {
                    LessonCategoryHub.STORY -> play.primaryAction
                    LessonCategoryHub.ARTICLE -> play.purpleAccent
                    LessonCategoryHub.YOUTUBE -> play.errorAction
                    LessonCategoryHub.PODCAST -> play.secondaryAction
                }
        PlayTactileCard(
                onClick =
                        remember(hub) {
                            HubCountAction(
                                    hub = hub,
                                    selectedTabState = selectedTabState,
                                    selectedLevelState = selectedLevelState,
                                    searchQueryState = searchQueryState,
                                    selectedCategoryState = selectedCategoryState,
                            )
                        },
                enabled = count > 0,
                cornerRadius = 18.dp,
        ) { HubCardContent(tint, count, hub) }
    }
}

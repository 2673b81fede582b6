/*
 * Advances the shared page index by one, capped at the last page, and saves progress for that page
 * in a coroutine.
 */
package ir.galvaren.app.ui.screens

import androidx.compose.runtime.MutableIntState
import ir.galvaren.app.data.repository.GalvarenRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class NextPageAction(
    private val ebookPages: List<String>,
    private val scope: CoroutineScope,
    private val currentPageIdx: MutableIntState,
    private val repository: GalvarenRepository,
    private val lessonId: String
) : () -> Unit {
    override fun invoke() {
        currentPageIdx.intValue = (currentPageIdx.intValue + 1).coerceAtMost(ebookPages.lastIndex)
        val page = currentPageIdx.intValue
        // Counts the current page as read; index 2 of 8 pages gives 300/8 = 37 by integer
        // division.
        val pct = ((page + 1) * 100) / ebookPages.size
        // The page index is read at the tap, with its percentage, not when the coroutine runs.
        scope.launch { repository.saveLessonProgress(lessonId, pct, page, ebookPages.size) }
    }
}

/*
 * Steps the shared page index back by one, not below zero, and saves progress for the new page in
 * a coroutine.
 */
package ir.galvaren.app.ui.screens

import androidx.compose.runtime.MutableIntState
import ir.galvaren.app.data.repository.GalvarenRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class PreviousPageAction(
    private val ebookPages: List<String>,
    private val scope: CoroutineScope,
    private val currentPageIdx: MutableIntState,
    private val repository: GalvarenRepository,
    private val lessonId: String
) : () -> Unit {
    override fun invoke() {
        currentPageIdx.intValue = (currentPageIdx.intValue - 1).coerceAtLeast(0)
        val page = currentPageIdx.intValue
        // Progress can drop when paging back: going from index 3 to 2 of 8 pages saves 37 instead
        // of 50.
        val pct = ((page + 1) * 100) / ebookPages.size
        scope.launch { repository.saveLessonProgress(lessonId, pct, page, ebookPages.size) }
    }
}

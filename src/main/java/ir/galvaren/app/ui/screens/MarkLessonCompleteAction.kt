/*
 * Records the lesson as fully complete at the current page in a launched coroutine, then posts a
 * message to the shared feedback state.
 */
package ir.galvaren.app.ui.screens

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import ir.galvaren.app.data.repository.GalvarenRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class MarkLessonCompleteAction(
    private val scope: CoroutineScope,
    private val repository: GalvarenRepository,
    private val lessonId: String,
    private val ebookPages: List<String>,
    private val currentPageIdx: MutableIntState,
    private val downloadFeedback: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            repository.saveLessonProgress(lessonId, 100, currentPageIdx.intValue, ebookPages.size)
            // The message is set only after the save call returns; if the save throws, no message
            // appears.
            downloadFeedback.value = "درس با موفقیت تکمیل شد!"
        }
    }
}

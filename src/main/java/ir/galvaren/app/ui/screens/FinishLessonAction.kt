/*
 * Marks a lesson finished from a UI callback by launching a coroutine that saves progress and then
 * posts feedback.
 */
package ir.galvaren.app.ui.screens

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import ir.galvaren.app.data.repository.GalvarenRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class FinishLessonAction(
    private val scope: CoroutineScope,
    private val repository: GalvarenRepository,
    private val lessonId: String,
    private val ebookPages: List<String>,
    private val currentPageIdx: MutableIntState,
    private val downloadFeedback: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            // Progress is fixed at 100, and the total comes from ebookPages.size, so an empty list
            // records 0 pages.
            repository.saveLessonProgress(lessonId, 100, currentPageIndex(currentPageIdx), ebookPages.size)
            // Set only after the save returns; if the save throws, no message is posted.
            setDownloadFeedback(downloadFeedback, "درس با موفقیت تکمیل شد!")
        }
    }
}

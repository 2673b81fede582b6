/*
 * No-argument callback that, in the given coroutine scope, sets the loading flag, asks the
 * repository to ensure the lesson is loaded, restores its saved page index, then clears the flag.
 */
package ir.galvaren.app.ui.screens

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import ir.galvaren.app.data.repository.GalvarenRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private class LoadLessonOnOpen(
    private val scope: CoroutineScope,
    private val repository: GalvarenRepository,
    private val lessonId: String,
    private val isLoadingLesson: MutableState<Boolean>,
    private val currentPageIdx: MutableIntState,
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            isLoadingLesson.value = true
            val lesson = repository.ensureLessonLoaded(lessonId)
            // A null lesson or a saved page of 0 leaves the current page index untouched.
            if (lesson != null && lesson.currentPage > 0) {
                currentPageIdx.intValue = lesson.currentPage
            }
            isLoadingLesson.value = false
        }
    }
}

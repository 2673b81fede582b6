/*
 * Coroutine body that raises the loading flag, waits for the repository to ensure the lesson is
 * loaded, restores the saved page, then lowers the flag.
 */
package ir.galvaren.app.ui.screens

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import ir.galvaren.app.data.repository.GalvarenRepository
import kotlinx.coroutines.CoroutineScope

internal class LoadLessonAction(
    private val repository: GalvarenRepository,
    private val lessonId: String,
    private val isLoadingLesson: MutableState<Boolean>,
    private val currentPageIdx: MutableIntState,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        isLoadingLesson.value = true
        val loaded = repository.ensureLessonLoaded(lessonId)
        // A null result or saved page 0 leaves the current index as it is. A saved page of 3 sets
        // the index to 3.
        if (loaded != null && loaded.currentPage > 0) {
            currentPageIdx.intValue = loaded.currentPage
        }
        isLoadingLesson.value = false
    }
}

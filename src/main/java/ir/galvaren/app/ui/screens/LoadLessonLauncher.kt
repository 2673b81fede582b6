/*
 * Starts LoadLessonAction in the given scope and returns at once. The loading flag and page index
 * it updates are the same states that were passed to this launcher.
 */
package ir.galvaren.app.ui.screens

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import ir.galvaren.app.data.repository.GalvarenRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class LoadLessonLauncher(
    private val scope: CoroutineScope,
    private val repository: GalvarenRepository,
    private val lessonId: String,
    private val isLoadingLesson: MutableState<Boolean>,
    private val currentPageIdx: MutableIntState,
) : () -> Unit {
    override fun invoke() {
        // Each call launches a new coroutine, and the returned job is not kept.
        scope.launch(block = LoadLessonAction(repository, lessonId, isLoadingLesson, currentPageIdx))
    }
}

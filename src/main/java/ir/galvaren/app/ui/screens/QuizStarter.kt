/*
 * Opens the quiz dialog and loads the lesson's questions on the given coroutine scope. The caller
 * owns all of the dialog, loading, error, answer and question states, and this class only writes
 * them.
 */
package ir.galvaren.app.ui.screens

import androidx.compose.runtime.MutableState
import ir.galvaren.app.data.local.LessonEntity
import ir.galvaren.app.data.repository.ActionResult
import ir.galvaren.app.data.repository.GalvarenRepository
import ir.galvaren.app.data.repository.LessonQuizQuestion
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class QuizStarter(
    private val scope: CoroutineScope,
    private val showQuizDialog: MutableState<Boolean>,
    private val quizLoading: MutableState<Boolean>,
    private val quizError: MutableState<String?>,
    private val selectedQuizAnswers: MutableState<Map<Int, Int>>,
    private val repository: GalvarenRepository,
    private val current: LessonEntity,
    private val quizQuestions: MutableState<List<LessonQuizQuestion>>
) : () -> Unit {
    override fun invoke() {
        // The dialog opens before the fetch so its loading state can show, and earlier answer
        // selections and errors are cleared.
        showQuizDialog.value = true
        quizLoading.value = true
        quizError.value = null
        selectedQuizAnswers.value = emptyMap()
        scope.launch {
            // Success replaces the question list; on Error the previous list is left as it was and
            // only quizError is set.
            when (val result = repository.fetchLessonQuiz(current)) {
                is ActionResult.Success -> quizQuestions.value = result.data
                is ActionResult.Error -> quizError.value = result.message
            }
            // Loading ends after either outcome, so the dialog shows questions or the error.
            quizLoading.value = false
        }
    }
}

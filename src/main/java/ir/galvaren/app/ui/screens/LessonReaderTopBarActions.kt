/*
 * Builds the lesson reader's top-bar action buttons from state holders that the caller owns.
 * Actions reads the current lesson and draws nothing until one is loaded. Once a lesson is loaded,
 * it shows an idioms button, a quiz button, an optional audio export button, and either a download
 * button or a spinner. Click handlers come from helper functions that receive the shared
 * MutableState objects, the repository and the coroutine scope. Changes those handlers make
 * therefore flow back into this composable on its next recomposition.
 */
package ir.galvaren.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import ir.galvaren.app.data.local.LessonEntity
import ir.galvaren.app.data.local.LessonSpottedIdiom
import ir.galvaren.app.data.repository.GalvarenRepository
import ir.galvaren.app.data.repository.LessonQuizQuestion

import kotlinx.coroutines.CoroutineScope

private class LessonReaderTopBarActions(
    private val lesson: State<LessonEntity?>,
    private val showIdiomsSheet: MutableState<Boolean>,
    private val spottedIdioms: MutableState<List<LessonSpottedIdiom>>,
    private val scope: CoroutineScope,
    private val showQuizDialog: MutableState<Boolean>,
    private val quizLoading: MutableState<Boolean>,
    private val quizError: MutableState<String?>,
    private val selectedQuizAnswers: MutableState<Map<Int, Int>>,
    private val repository: GalvarenRepository,
    private val quizQuestions: MutableState<List<LessonQuizQuestion>>,
    private val isAudioSavedToPhone: MutableState<Boolean>,
    private val isExportingAudio: MutableState<Boolean>,
    private val isDownloading: MutableState<Boolean>,
    private val downloadProgress: MutableIntState,
    private val downloadFeedback: MutableState<String?>,
) {
    @Composable
    fun RowScope.Actions() {
        // Reading lesson.value here subscribes the composable to it, so the whole action row stays
        // empty while the lesson is null.
        val entity = lesson.value ?: return
        // The idioms handler needs only the sheet flag, which is fixed for this instance, so it is
        // remembered once instead of being rebuilt on every recomposition.
        IconButton(
            onClick = remember { openIdiomsSheetAction(showIdiomsSheet) },
            content = idiomsIconContent(spottedIdioms)
        )
        // The quiz handler is rebuilt on each recomposition because it captures the current
        // entity, and it is given every quiz state holder so it can update them.
        IconButton(
            onClick = openQuizAction(
                scope = scope,
                showQuizDialog = showQuizDialog,
                quizLoading = quizLoading,
                quizError = quizError,
                selectedQuizAnswers = selectedQuizAnswers,
                repository = repository,
                entity = entity,
                quizQuestions = quizQuestions
            ),
            content = ComposableSingletonsLessonReaderScreen.lambda2
        )
        // The export button is only offered while the lesson's audio has not been saved to the phone yet.
        if (!entity.audioUrl.isNullOrBlank() && !isAudioSavedToPhone.value) {
            // The button is disabled while an export or a download is running, because both
            // operations are handed the same progress and feedback state.
            IconButton(
                onClick = exportAudioAction(
                    scope = scope,
                    lesson = lesson,
                    isExportingAudio = isExportingAudio,
                    isDownloading = isDownloading,
                    downloadProgress = downloadProgress,
                    downloadFeedback = downloadFeedback,
                    repository = repository,
                    isAudioSavedToPhone = isAudioSavedToPhone
                ),
                enabled = !isExportingAudio.value && !isDownloading.value,
                content = ComposableSingletonsLessonReaderScreen.lambda3
            )
        }
        // While a download runs, a 22 dp spinner takes the download button's place, so no second
        // download can be started from this row.
        if (isDownloading.value) {
            CircularProgressIndicator(
                modifier = Modifier
                    .padding(end = 12.dp)
                    .size(22.dp),
                strokeWidth = 2.dp
            )
        } else {
            // isDownloading is passed in so the handler can switch this row to the spinner branch
            // above.
            IconButton(
                onClick = downloadAction(
                    scope = scope,
                    isDownloading = isDownloading,
                    downloadProgress = downloadProgress,
                    downloadFeedback = downloadFeedback,
                    entity = entity,
                    repository = repository
                ),
                content = downloadIconContent(entity)
            )
        }
    }
}

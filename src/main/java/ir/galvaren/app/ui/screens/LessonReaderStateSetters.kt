/*
 * Wraps single Compose state reads and writes in named one-line functions, which
 * triggerExportAudioToPhone then uses to run one audio export. The export path reads the lesson,
 * refuses to start when either export flag is set, and resets progress and feedback. It then calls
 * the repository inside a coroutine, passing a progress callback, and writes the outcome back into
 * the caller's states. The caller creates and owns every state. These functions only assign or
 * read value, intValue, floatValue or longValue. The exporting flag is the shared guard: it is set
 * before the launch and cleared after the repository call returns.
 */
package ir.galvaren.app.ui.screens

import android.speech.tts.TextToSpeech
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import ir.galvaren.app.data.local.LessonEntity
import ir.galvaren.app.data.local.LessonSpottedIdiom
import ir.galvaren.app.data.local.RichDictEntry
import ir.galvaren.app.data.repository.ActionResult
import ir.galvaren.app.data.repository.GalvarenRepository
import ir.galvaren.app.data.repository.LessonQuizQuestion
import ir.galvaren.app.ui.components.ReaderFontOption
import ir.galvaren.app.ui.components.ReaderPageTheme
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Gives null when no lesson is loaded, and triggerExportAudioToPhone stops on that null before
 * touching any state.
 */
internal fun readLesson(state: State<LessonEntity?>): LessonEntity? = state.value

internal fun setSelectedText(state: MutableState<String>, value: String) { state.value = value }
private fun setPendingText(state: MutableState<String>, value: String) { state.value = value }
internal fun setDictEntry(state: MutableState<RichDictEntry?>, value: RichDictEntry?) { state.value = value }
internal fun setLookupWord(state: MutableState<String>, value: String) { state.value = value }
internal fun setErrorMessage(state: MutableState<String>, value: String) { state.value = value }
/**
 * Written twice per export: once with 0 before the launch, then by the repository's onProgress
 * callback with each value it reports.
 */
internal fun setDownloadProgress(state: MutableIntState, value: Int) { state.intValue = value }
internal fun setDownloadFeedback(state: MutableState<String?>, value: String?) { state.value = value }
internal fun setDurationMs(state: MutableState<Long?>, value: Long?) { state.value = value }
internal fun setCurrentIndex(state: MutableIntState, value: Int) { state.intValue = value }
private fun setSpottedIdioms(state: MutableState<List<LessonSpottedIdiom>>, value: List<LessonSpottedIdiom>) { state.value = value }
internal fun setSelectedTags(state: MutableState<Set<String>>, value: Set<String>) { state.value = value }
internal fun setPageIndex(state: MutableIntState, value: Int) { state.intValue = value }
internal fun setQuizIndex(state: MutableIntState, value: Int) { state.intValue = value }
internal fun setPageTheme(state: MutableState<ReaderPageTheme>, value: ReaderPageTheme) { state.value = value }
internal fun setFontOption(state: MutableState<ReaderFontOption>, value: ReaderFontOption) { state.value = value }
internal fun setFontSizeIndex(state: MutableIntState, value: Int) { state.intValue = value }
internal fun setQuizQuestions(state: MutableState<List<LessonQuizQuestion>>, value: List<LessonQuizQuestion>) { state.value = value }
internal fun setSearchText(state: MutableState<String>, value: String) { state.value = value }
internal fun setAnswers(state: MutableState<Map<Int, Int>>, value: Map<Int, Int>) { state.value = value }
internal fun setNoteDraft(state: MutableState<String>, value: String) { state.value = value }
internal fun setPlaybackRate(state: MutableFloatState, value: Float) { state.floatValue = value }
internal fun setPlaybackPosition(state: MutableLongState, value: Long) { state.longValue = value }
internal fun setDurationValue(state: MutableLongState, value: Long) { state.longValue = value }
private fun setSpeechEngine(state: MutableState<TextToSpeech?>, value: TextToSpeech?) { state.value = value }
/**
 * Both guard readers only read a Boolean state. The two names tell which flag is being checked at
 * the start of an export.
 */
internal fun readExportingFlag(state: MutableState<Boolean>): Boolean = state.value
internal fun isOtherExportRunning(state: MutableState<Boolean>): Boolean = state.value
internal fun setIsExportingAudio(state: MutableState<Boolean>, value: Boolean) { state.value = value }
internal fun setIsAudioSavedToPhone(state: MutableState<Boolean>, value: Boolean) { state.value = value }

internal fun triggerExportAudioToPhone(
    scope: kotlinx.coroutines.CoroutineScope,
    lessonState: State<LessonEntity?>,
    isExportingState: MutableState<Boolean>,
    otherExportState: MutableState<Boolean>,
    downloadProgressState: MutableIntState,
    downloadFeedbackState: MutableState<String?>,
    repository: GalvarenRepository,
    isAudioSavedToPhoneState: MutableState<Boolean>
) {
    // With no lesson, the function returns at once and leaves the flags, progress and feedback as
    // they were.
    val currentLesson = readLesson(lessonState) ?: return
    // Refuses to start while this export or the other export is running, so the two never overlap
    // and a second tap does nothing.
    if (readExportingFlag(isExportingState) || isOtherExportRunning(otherExportState)) return
    // Progress and feedback are reset before launching so the previous run's percentage and
    // message are not shown during this one.
    setIsExportingAudio(isExportingState, true)
    setDownloadProgress(downloadProgressState, 0)
    setDownloadFeedback(downloadFeedbackState, null)
    // The function returns as soon as the coroutine is launched. The repository call suspends
    // inside the coroutine, so the result states change later in the given scope.
    scope.launch {
        // Only Success and Error are handled. Either result ends in the same feedback slot, so the
        // UI shows one message whichever way the export goes.
        when (val result = repository.exportLessonAudioToPhone(
            lesson = currentLesson,
            onProgress = { progress -> setDownloadProgress(downloadProgressState, progress) }
        )) {
            is ActionResult.Success -> {
                // The saved-to-phone flag is only ever set here, never cleared on Error.
                setIsAudioSavedToPhone(isAudioSavedToPhoneState, true)
                // On Success the data itself is shown as the feedback text, in the slot an Error's
                // message would use.
                setDownloadFeedback(downloadFeedbackState, result.data)
            }
            is ActionResult.Error -> setDownloadFeedback(downloadFeedbackState, result.message)
        }
        // Runs after both Success and Error, so the exporting flag clears whichever way the export
        // ends.
        setIsExportingAudio(isExportingState, false)
    }
}

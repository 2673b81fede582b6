package ir.galvaren.app.ui.screens

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import ir.galvaren.app.data.local.LessonEntity
import ir.galvaren.app.data.repository.GalvarenRepository
import kotlinx.coroutines.CoroutineScope

/**
 * Holds the screen's state holders and the repository, so the audio export can be handed out as a
 * plain no-argument callback.
 */
private class ExportAudioAction(
    private val scope: CoroutineScope,
    private val lesson: State<LessonEntity?>,
    private val isExportingAudio: MutableState<Boolean>,
    private val isDownloading: MutableState<Boolean>,
    private val downloadProgress: MutableIntState,
    private val downloadFeedback: MutableState<String?>,
    private val repository: GalvarenRepository,
    private val isAudioSavedToPhone: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // The lesson is passed as a State rather than a value, so no particular lesson is fixed
        // when this action is built.
        triggerExportAudioToPhone(
            scope = scope,
            lesson = lesson,
            isExportingAudio = isExportingAudio,
            isDownloading = isDownloading,
            downloadProgress = downloadProgress,
            downloadFeedback = downloadFeedback,
            repository = repository,
            isAudioSavedToPhone = isAudioSavedToPhone,
        )
    }
}

package ir.galvaren.app.ui.screens

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import ir.galvaren.app.data.local.LessonEntity
import ir.galvaren.app.data.repository.GalvarenRepository
import kotlinx.coroutines.CoroutineScope

/**
 * Exposes the export as a no-argument callback.
 */
private class ExportAudioAction(
    private val scope: CoroutineScope,
    private val lesson: State<LessonEntity?>,
    private val isExportingAudio: MutableState<Boolean>,
    private val isDownloading: MutableState<Boolean>,
    private val downloadProgress: MutableIntState,
    private val downloadFeedback: MutableState<String?>,
    private val repository: GalvarenRepository,
    private val isAudioSavedToPhone: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // Passes the State holder rather than its value, so the lesson is read when the export
        // runs, not when this action was built.
        triggerExportAudioToPhone(
            scope = scope,
            lesson = lesson,
            isExportingAudio = isExportingAudio,
            isDownloading = isDownloading,
            downloadProgress = downloadProgress,
            downloadFeedback = downloadFeedback,
            repository = repository,
            isAudioSavedToPhone = isAudioSavedToPhone
        )
    }
}

/*
 * Click handler that forwards its captured coroutine scope, lesson state, repository and export,
 * download, progress and feedback states to triggerExportAudioToPhone. Those states are shared
 * with the screen, so whatever that function writes to them is what the screen shows.
 */
package ir.galvaren.app.ui.screens

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import ir.galvaren.app.data.local.LessonEntity
import ir.galvaren.app.data.repository.GalvarenRepository
import kotlinx.coroutines.CoroutineScope

internal class ExportAudioClick(
    private val scope: CoroutineScope,
    private val lesson: State<LessonEntity?>,
    private val isExportingAudio: MutableState<Boolean>,
    private val isDownloading: MutableState<Boolean>,
    private val downloadProgress: MutableIntState,
    private val downloadFeedback: MutableState<String?>,
    private val repository: GalvarenRepository,
    private val isAudioSavedToPhone: MutableState<Boolean>,
) : () -> Unit {
    /**
     * Arguments follow the callee's parameter order. Several are same-typed Boolean states, so the
     * compiler would not catch them being swapped.
     */
    override fun invoke() {
        triggerExportAudioToPhone(
            scope,
            lesson,
            isExportingAudio,
            isDownloading,
            downloadProgress,
            downloadFeedback,
            repository,
            isAudioSavedToPhone
        )
    }
}

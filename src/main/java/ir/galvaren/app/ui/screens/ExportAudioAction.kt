/*
 * Wraps the export-to-phone trigger as a no-argument callback that a UI element can hold as a
 * plain () -> Unit.
 */
package ir.galvaren.app.ui.screens

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import ir.galvaren.app.data.local.LessonEntity
import ir.galvaren.app.data.repository.GalvarenRepository
import kotlinx.coroutines.CoroutineScope

/**
 * Holds the State objects themselves rather than their values, so each call hands the callee the
 * live holders.
 */
internal class ExportAudioAction(
    private val scope: CoroutineScope,
    private val lessonState: State<LessonEntity?>,
    private val isExportingAudioState: MutableState<Boolean>,
    private val isDownloadingState: MutableState<Boolean>,
    private val downloadProgressState: MutableIntState,
    private val downloadFeedbackState: MutableState<String?>,
    private val repository: GalvarenRepository,
    private val isAudioSavedToPhoneState: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // Each call forwards every captured argument unchanged, in the callee's parameter order.
        triggerExportAudioToPhone(scope, lessonState, isExportingAudioState, isDownloadingState, downloadProgressState, downloadFeedbackState, repository, isAudioSavedToPhoneState)
    }
}

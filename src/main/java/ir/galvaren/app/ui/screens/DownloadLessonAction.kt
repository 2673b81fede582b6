/*
 * Toggles a lesson's offline copy. Running it first resets the caller-owned busy, progress and
 * feedback states. A coroutine on the given scope then either removes an existing offline copy or
 * downloads one while streaming progress. It ends by setting a feedback message and clearing the
 * busy flag.
 */
package ir.galvaren.app.ui.screens

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import ir.galvaren.app.data.local.LessonEntity
import ir.galvaren.app.data.repository.ActionResult
import ir.galvaren.app.data.repository.GalvarenRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class DownloadLessonAction(
    private val scope: CoroutineScope,
    private val isDownloading: MutableState<Boolean>,
    private val downloadProgress: MutableIntState,
    private val downloadFeedback: MutableState<String?>,
    private val current: LessonEntity,
    private val repository: GalvarenRepository
) : () -> Unit {
    override fun invoke() {
        // The reset runs synchronously before launching, so the UI shows the busy state and zero
        // progress at once, and feedback from a previous run disappears.
        isDownloading.value = true
        downloadProgress.intValue = 0
        downloadFeedback.value = null
        scope.launch {
            // isDownloaded comes from the LessonEntity captured at construction, so the toggle
            // follows that snapshot rather than any later refresh of the lesson.
            if (current.isDownloaded) {
                repository.removeLessonOffline(current.id)
                downloadFeedback.value = "نسخه آفلاین از برنامه حذف شد."
                isDownloading.value = false
                // The busy flag is cleared just above because this return skips the reset at the
                // end of the block.
                return@launch
            }
            // The listener copies each reported progress value into downloadProgress; on Error the
            // repository's own message becomes the feedback.
            when (val result = repository.downloadLessonOffline(current, DownloadProgressListener(downloadProgress))) {
                is ActionResult.Success -> downloadFeedback.value = "درس و فایل صوتی برای استفاده آفلاین ذخیره شد."
                is ActionResult.Error -> downloadFeedback.value = result.message
            }
            isDownloading.value = false
        }
    }
}

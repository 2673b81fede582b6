/*
 * Builds a lesson's download click handler that saves the lesson offline through the repository,
 * using downloadingId both as a lock and as a marker of which lesson is downloading.
 */
package ir.galvaren.app.ui.screens

import androidx.compose.runtime.MutableState
import ir.galvaren.app.data.local.LessonEntity
import ir.galvaren.app.data.repository.ActionResult
import ir.galvaren.app.data.repository.GalvarenRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal fun lessonDownloadAction(
    lesson: LessonEntity,
    scope: CoroutineScope,
    statusMessage: MutableState<String?>,
    downloadingId: MutableState<String?>,
    repository: GalvarenRepository
): () -> Unit = {
    // Only one lesson can be downloaded at a time
    if (downloadingId.value == null) {
        // The id is claimed before the coroutine starts, so a second tap is ignored even before
        // the download begins.
        downloadingId.value = lesson.id
        // Clears the previous result so an old message does not stay during the new download.
        statusMessage.value = null
        scope.launch {
            when (val result = repository.downloadLessonOffline(lesson)) {
                is ActionResult.Success -> {
                    statusMessage.value = "درس «${lesson.title}» با متن و صوت آفلاین ذخیره شد."
                }
                is ActionResult.Error -> {
                    statusMessage.value = result.message
                }
            }
            // Releases the lock after success or error so another lesson can be downloaded.
            downloadingId.value = null
        }
    }
}

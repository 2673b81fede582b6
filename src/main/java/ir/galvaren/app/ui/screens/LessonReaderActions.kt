/*
 * Builds the action icons of the lesson reader's top bar row: an idioms button that appears
 * outside roadmap mode, and an offline-download control. All state comes from the caller, and this
 * code only writes into it. A download click sets isDownloading and then launches
 * repository.downloadLessonOffline in the given scope. Progress callbacks flow into
 * downloadProgress, and the outcome message goes to downloadFeedback. isDownloading is cleared
 * once the result has been handled.
 */
package ir.galvaren.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.AutoAwesome
import androidx.compose.material.icons.rounded.CloudDone
import androidx.compose.material.icons.rounded.CloudDownload
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import ir.galvaren.app.core.theme.FarsifyEmerald
import ir.galvaren.app.data.local.LessonEntity
import ir.galvaren.app.data.local.LessonSpottedIdiom
import ir.galvaren.app.data.repository.ActionResult
import ir.galvaren.app.data.repository.GalvarenRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
internal fun RowScope.LessonReaderActions(
    isRoadmapLessonMode: Boolean,
    lesson: State<LessonEntity?>,
    showIdiomsSheet: MutableState<Boolean>,
    spottedIdioms: MutableState<List<LessonSpottedIdiom>>,
    isDownloading: MutableState<Boolean>,
    scope: CoroutineScope,
    downloadFeedback: MutableState<String?>,
    downloadProgress: MutableIntState,
    repository: GalvarenRepository
) {
    // While the lesson is still null, neither button is rendered and the row stays empty.
    lesson.value?.let { activeLesson ->
        if (!isRoadmapLessonMode) {
            // The click only sets the flag. Showing the sheet is up to whoever reads
            // showIdiomsSheet.
            IconButton(onClick = { showIdiomsSheet.value = true }) {
                // The icon is tinted violet when at least one idiom was spotted. An empty list
                // keeps the default onSurface tint.
                val hasIdioms = spottedIdioms.value.isNotEmpty()
                Icon(
                    imageVector = Icons.Rounded.AutoAwesome, 
                    contentDescription = "اصطلاحات درس",
                    tint = if(hasIdioms) Color(0xFF8B5CF6) else MaterialTheme.colorScheme.onSurface
                )
            }
        }
        
        // While a download runs, the spinner replaces the button, so it cannot be clicked again to
        // start a parallel download.
        if (isDownloading.value) {
            CircularProgressIndicator(
                modifier = Modifier
                    .padding(end = 12.dp)
                    .size(22.dp),
                strokeWidth = 2.dp
            )
        } else {
            IconButton(onClick = {
                if (activeLesson.isDownloaded) {
                    // A lesson that is already downloaded only gets a message, and the repository
                    // is not called.
                    downloadFeedback.value = "این درس قبلاً دانلود شده و به‌صورت آفلاین در دسترس است."
                } else {
                    // The flags are set before launching so the spinner shows on the next
                    // recomposition. Progress is reset to 0 and any old feedback is cleared.
                    isDownloading.value = true
                    downloadProgress.value = 0
                    downloadFeedback.value = null
                    scope.launch {
                        // The lambda copies each reported progress value into downloadProgress.
                        // ActionResult variants other than Success and Error leave the feedback
                        // null.
                        when (val result = repository.downloadLessonOffline(activeLesson) { p -> downloadProgress.value = p }) {
                            is ActionResult.Success -> {
                                downloadFeedback.value = "درس و فایل صوتی برای استفاده آفلاین ذخیره شد."
                            }
                            is ActionResult.Error -> {
                                downloadFeedback.value = result.message
                            }
                            else -> {}
                        }
                        // The flag is cleared after the result is handled, which brings back the
                        // download button.
                        isDownloading.value = false
                    }
                }
            }) {
                // A lesson that is already downloaded shows the cloud-done icon in FarsifyEmerald.
                // Otherwise it shows the download icon in the default tint.
                Icon(
                    imageVector = if (activeLesson.isDownloaded) Icons.Rounded.CloudDone else Icons.Rounded.CloudDownload,
                    contentDescription = "ذخیره آفلاین",
                    tint = if (activeLesson.isDownloaded) FarsifyEmerald else MaterialTheme.colorScheme.onSurface
                )
            }
        }
    }
}

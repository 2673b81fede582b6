/*
 * Renders one lesson card in a lazy list and handles its download button. downloadingId acts as a
 * single shared lock: it marks which card shows progress and blocks a second download from
 * starting.
 */
package ir.galvaren.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import ir.galvaren.app.data.local.LessonEntity
import ir.galvaren.app.data.repository.ActionResult
import ir.galvaren.app.data.repository.GalvarenRepository

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
fun LazyItemScope.LessonItemContent(
  items: List<LessonEntity>,
  index: Int,
  onOpenLesson: (LessonEntity) -> Unit,
  downloadingId: MutableState<String?>,
  scope: CoroutineScope,
  statusMessage: MutableState<String?>,
  repository: GalvarenRepository
) {
  val lesson = items[index]
  val isDownloading = downloadingId.value == lesson.id
  // Remembered per callback and lesson, so the card gets a stable lambda across recompositions.
  val onOpen = remember(onOpenLesson, lesson) { { onOpenLesson(lesson) } }
  LessonCard(
    lesson = lesson,
    isDownloading = isDownloading,
    onOpen = onOpen,
    onDownload = {
      if (lesson.isDownloaded) {
        statusMessage.value = "درس «${lesson.title}» قبلاً دانلود شده و به‌صورت آفلاین در دسترس است."
      } else if (downloadingId.value == null) {
        downloadingId.value = lesson.id
        // Clears any earlier message before the new download reports.
        statusMessage.value = null
        scope.launch {
          when (val result = repository.downloadLessonOffline(lesson)) {
            is ActionResult.Success -> statusMessage.value = "درس «${lesson.title}» با متن و صوت آفلاین ذخیره شد."
            is ActionResult.Error -> statusMessage.value = result.message
          }
          // Released after either result, so another download can start.
          downloadingId.value = null
        }
      }
    }
  )
}

/*
 * Renders one row of a lazy lesson list as a LessonCard, wiring it to open the lesson and to the
 * shared download handler.
 */
package ir.galvaren.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import ir.galvaren.app.data.local.LessonEntity
import ir.galvaren.app.data.repository.GalvarenRepository
import kotlinx.coroutines.CoroutineScope

@Composable
internal fun LazyItemScope.LessonItem(
    index: Int,
    items: List<LessonEntity>,
    onOpenLesson: (LessonEntity) -> Unit,
    downloadingId: MutableState<String?>,
    scope: CoroutineScope,
    statusMessage: MutableState<String?>,
    repository: GalvarenRepository
) {
    // index must lie within items, or the lookup throws.
    val lesson = items[index]
    // Only the card whose id equals downloadingId gets true as its second argument.
    LessonCard(
        lesson,
        downloadingId.value == lesson.id,
        { onOpenLesson(lesson) },
        lessonDownloadAction(lesson, scope, statusMessage, downloadingId, repository)
    )
}

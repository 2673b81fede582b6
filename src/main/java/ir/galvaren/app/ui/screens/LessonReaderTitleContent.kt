/*
 * Shows the lesson title on a single line, with a loading label in its place while the lesson
 * state is still null.
 */
package ir.galvaren.app.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import ir.galvaren.app.data.local.LessonEntity

@Composable
internal fun LessonReaderTitle(
    lesson: State<LessonEntity?>
) {
    Text(
        text = lesson.value?.title ?: "در حال بارگذاری...",
        maxLines = 1
    )
}

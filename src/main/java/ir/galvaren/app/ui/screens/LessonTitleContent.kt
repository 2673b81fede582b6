/*
 * Composable that shows the lesson's title on a single line.
 */
package ir.galvaren.app.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import ir.galvaren.app.data.local.LessonEntity

internal class LessonTitleContent(
    private val lesson: State<LessonEntity?>,
) {
    @Composable
    operator fun invoke() {
        // While the lesson state is still null, a fixed placeholder text is shown instead.
        val title = this.lesson.value?.title ?: "در حال بارگذاری..."
        Text(
            text = title,
            maxLines = 1,
        )
    }
}

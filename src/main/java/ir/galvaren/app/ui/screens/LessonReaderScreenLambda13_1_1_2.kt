/*
 * Composable label that shows hide-video wording while showVideoPlayer is true and show-video
 * wording otherwise, and redraws when that state flips.
 */
package ir.galvaren.app.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class LessonReaderScreenLambda13_1_1_2(
    private val showVideoPlayer: MutableState<Boolean>
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        Text(if (showVideoPlayer.value) "پنهان کردن ویدیو" else "نمایش ویدیو")
    }
}

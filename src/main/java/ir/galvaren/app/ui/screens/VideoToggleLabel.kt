/*
 * Composable label reading showVideoPlayer: the hide-video text while true, the show-video text
 * while false, recomposing whenever the flag changes.
 */
package ir.galvaren.app.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class VideoToggleLabel(private val showVideoPlayer: MutableState<Boolean>) {
    @Composable
    operator fun invoke() {
        Text(
            text = if (showVideoPlayer.value) "پنهان کردن ویدیو" else "نمایش ویدیو"
        )
    }
}

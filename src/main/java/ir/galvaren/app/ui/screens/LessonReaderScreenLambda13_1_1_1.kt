/*
 * Flips whether the video player is shown. When the flip makes it visible and the audio player is
 * playing, the audio is paused.
 */
package ir.galvaren.app.ui.screens

import androidx.compose.runtime.MutableState
import androidx.media3.exoplayer.ExoPlayer

internal class LessonReaderScreenLambda13_1_1_1(
    private val exoPlayer: ExoPlayer,
    private val showVideoPlayer: MutableState<Boolean>
) : () -> Unit {

    override fun invoke() {
        showVideoPlayer.value = !showVideoPlayer.value
        if (showVideoPlayer.value && exoPlayer.isPlaying) exoPlayer.pause()
    }
}

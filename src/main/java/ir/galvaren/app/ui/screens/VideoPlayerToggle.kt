/*
 * Callback that flips showVideoPlayer and pauses exoPlayer when the flip shows the player.
 */
package ir.galvaren.app.ui.screens

import androidx.compose.runtime.MutableState
import androidx.media3.exoplayer.ExoPlayer

internal class VideoPlayerToggle(private val exoPlayer: ExoPlayer, private val showVideoPlayer: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        showVideoPlayer.value = !showVideoPlayer.value
        // Checked after the flip, so hiding the player never pauses or resumes playback.
        if (showVideoPlayer.value && exoPlayer.isPlaying) {
            exoPlayer.pause()
        }
    }
}

/*
 * Cycles shared playback speed 0.75 → 1.0 → 1.25 → 0.75 on each call and applies it to the player.
 */
package ir.galvaren.app.ui.screens

import androidx.compose.runtime.MutableFloatState
import androidx.media3.common.PlaybackParameters
import androidx.media3.exoplayer.ExoPlayer

internal class CyclePlaybackSpeedAction(
    private val exoPlayer: ExoPlayer,
    private val playbackSpeed: MutableFloatState
) : () -> Unit {
    override fun invoke() {
        // Any other stored value, such as 1.5, falls to 0.75.
        playbackSpeed.value = when (playbackSpeed.value) {
            0.75f -> 1.0f
            1.0f -> 1.25f
            else -> 0.75f
        }
        exoPlayer.playbackParameters = PlaybackParameters(playbackSpeed.value)
    }
}

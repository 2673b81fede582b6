/*
 * Each tap moves playback speed one step along 0.75, 1.0, 1.25 and applies it to the player.
 */
package ir.galvaren.app.ui.screens

import androidx.compose.runtime.MutableFloatState
import androidx.media3.common.PlaybackParameters
import androidx.media3.exoplayer.ExoPlayer

internal class PlaybackSpeedAction(
    private val exoPlayer: ExoPlayer,
    private val playbackSpeedState: MutableFloatState
) : () -> Unit {
    override fun invoke() {
        // Any other stored value, such as 1.5, falls back to 0.75, so the cycle restarts from the
        // slowest step.
        val newSpeed = when (playbackSpeed(playbackSpeedState)) { 0.75f -> 1.0f; 1.0f -> 1.25f; else -> 0.75f }
        setPlaybackSpeed(playbackSpeedState, newSpeed)
        exoPlayer.playbackParameters = PlaybackParameters(playbackSpeed(playbackSpeedState))
    }
}

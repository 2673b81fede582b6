/*
 * Applies a preset playback speed to both the UI state and the player.
 */
package ir.galvaren.app.ui.screens

import androidx.compose.runtime.MutableFloatState
import androidx.media3.common.PlaybackParameters
import androidx.media3.exoplayer.ExoPlayer

/** کنشِ تنظیمِ سرعتِ پخش. */
internal class ShadowingSetSpeedAction(
    private val sp: Float,
    private val exoPlayer: ExoPlayer,
    private val speed: MutableFloatState
) : () -> Unit {
    override fun invoke() {
        speed.floatValue = sp
        // This single-argument form changes only the speed and leaves pitch at 1.
        exoPlayer.setPlaybackParameters(PlaybackParameters(sp))
    }
}

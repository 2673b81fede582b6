/*
 * Seeks the player five seconds forward, with no upper clamp applied here.
 */
package ir.galvaren.app.ui.screens

import androidx.media3.exoplayer.ExoPlayer

internal class SeekForwardAction(
    private val exoPlayer: ExoPlayer
) : () -> Unit {
    override fun invoke() {
        exoPlayer.seekTo(exoPlayer.currentPosition + 5000)
    }
}

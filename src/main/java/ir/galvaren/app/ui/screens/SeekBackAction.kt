/*
 * Seeks five seconds back, clamped to zero so the position never goes negative.
 */
package ir.galvaren.app.ui.screens

import androidx.media3.exoplayer.ExoPlayer

internal class SeekBackAction(
    private val exoPlayer: ExoPlayer
) : () -> Unit {
    override fun invoke() {
        exoPlayer.seekTo((exoPlayer.currentPosition - 5000).coerceAtLeast(0))
    }
}

/*
 * Rewinds the player 5000 ms, clamped at zero, so from 3000 ms it seeks to 0.
 */
package ir.galvaren.app.ui.screens

import androidx.media3.exoplayer.ExoPlayer

internal class SeekBack5sAction(
	private val player: ExoPlayer,
) : Function0<Unit> {

	override fun invoke() {
		player.seekTo((player.currentPosition - 5000L).coerceAtLeast(0L))
	}
}

/*
 * Slider callback that drops the float's fraction to get milliseconds, stores them in shared
 * state, then seeks the player there.
 */
package ir.galvaren.app.ui.screens

import androidx.compose.runtime.MutableLongState
import androidx.media3.exoplayer.ExoPlayer

private class AudioPositionSeekListener(
	private val exoPlayer: ExoPlayer,
	private val audioPosMs: MutableLongState,
) : Function1<Float, Unit> {

	override fun invoke(value: Float) {
		val ms = value.toLong()
		audioPosMs.longValue = ms
		exoPlayer.seekTo(ms)
	}
}

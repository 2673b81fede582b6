/*
 * Click action that switches the shared audio-only flag off, recomposing whatever reads it.
 */
package ir.galvaren.app.ui.screens

import androidx.compose.runtime.MutableState

internal class AudioOnlyModeOff(
	private val isAudioOnlyMode: MutableState<Boolean>,
) : Function0<Unit> {

	override fun invoke() {
		isAudioOnlyMode.value = false
	}
}

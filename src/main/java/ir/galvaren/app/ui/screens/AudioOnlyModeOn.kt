/*
 * Click action that sets the shared audio-only flag to true, recomposing whatever reads it.
 */
package ir.galvaren.app.ui.screens

import androidx.compose.runtime.MutableState

internal class AudioOnlyModeOn(
	private val isAudioOnlyMode: MutableState<Boolean>,
) : Function0<Unit> {

	override fun invoke() {
		isAudioOnlyMode.value = true
	}
}

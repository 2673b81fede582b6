/*
 * Callback that stores each reported playback position in milliseconds into a Compose long state,
 * so its readers recompose.
 */
package ir.galvaren.app.ui.screens

import androidx.compose.runtime.MutableLongState

private class AudioPositionListener(
    private val currentAudioPosMs: MutableLongState,
) : (Long) -> Unit {
    override fun invoke(positionMs: Long) {
        currentAudioPosMs.longValue = positionMs
    }
}

/*
 * Copies each reported playback position, in milliseconds, into shared Compose state so its
 * readers recompose.
 */
package ir.galvaren.app.ui.screens

import androidx.compose.runtime.MutableLongState

internal class AudioPositionChange(
    private val currentAudioPosMs: MutableLongState,
) : (Long) -> Unit {
    override fun invoke(posMs: Long) {
        currentAudioPosMs.longValue = posMs
    }
}

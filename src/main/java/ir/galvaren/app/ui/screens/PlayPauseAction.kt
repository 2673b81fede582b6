/*
 * Toggles the player when an audio source with media is loaded, otherwise speaks the lesson text
 * via text-to-speech at the shared speed.
 */
package ir.galvaren.app.ui.screens

import android.speech.tts.TextToSpeech
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.media3.exoplayer.ExoPlayer

internal class PlayPauseAction(
    private val exoPlayer: ExoPlayer,
    private val displayText: String,
    private val hasAudioSource: MutableState<Boolean>,
    private val tts: MutableState<TextToSpeech?>,
    private val playbackSpeed: MutableFloatState
) : () -> Unit {
    override fun invoke() {
        if (hasAudioSource.value && exoPlayer.mediaItemCount > 0) {
            if (exoPlayer.isPlaying) exoPlayer.pause() else exoPlayer.play()
        } else if (displayText.isNotBlank()) {
            tts.value?.apply { this.setSpeechRate(playbackSpeed.value) }
            // Speaks only the first 1500 characters, flushing earlier queued speech; nothing
            // happens while the engine is null.
            tts.value?.speak(displayText.take(1500), TextToSpeech.QUEUE_FLUSH, null, "lesson_tts")
        }
    }
}

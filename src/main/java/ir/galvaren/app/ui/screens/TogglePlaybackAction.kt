/*
 * Toggles lesson playback, using player audio when media is loaded and otherwise text-to-speech of
 * the lesson text.
 */
package ir.galvaren.app.ui.screens

import android.speech.tts.TextToSpeech
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.media3.exoplayer.ExoPlayer

internal class TogglePlaybackAction(
    private val exoPlayer: ExoPlayer,
    private val displayText: String,
    private val hasAudioSourceState: MutableState<Boolean>,
    private val ttsState: MutableState<TextToSpeech?>,
    private val playbackSpeedState: MutableFloatState
) : () -> Unit {
    override fun invoke() {
        if (hasAudioSource(hasAudioSourceState) && exoPlayer.mediaItemCount > 0) {
            if (exoPlayer.isPlaying) exoPlayer.pause() else exoPlayer.play()
        } else if (displayText.isNotBlank()) {
            ttsState.value?.setSpeechRate(playbackSpeed(playbackSpeedState))
            // Only the first 1500 characters are spoken, and QUEUE_FLUSH drops any utterance
            // already playing, so repeated taps restart the text instead of queuing copies; a null
            // engine skips both calls.
            ttsState.value?.speak(displayText.take(1500), TextToSpeech.QUEUE_FLUSH, null, "lesson_tts")
        }
    }
}

/*
 * Releases the Shadowing section's media resources when its DisposableEffect leaves composition:
 * the recorder, the self-playback player, the ExoPlayer and the TTS engine.
 */
package ir.galvaren.app.ui.screens

import android.media.MediaPlayer
import android.media.MediaRecorder
import android.speech.tts.TextToSpeech
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import androidx.media3.exoplayer.ExoPlayer

/** پاکسازی ShadowingSection */
class ShadowingSectionDisposer(
    private val exoPlayer: ExoPlayer,
    private val engine: TextToSpeech,
    private val recorderState: MutableState<MediaRecorder?>,
    private val selfPlayerState: MutableState<MediaPlayer?>
) : DisposableEffectResult {
    override fun dispose() {
        // stop() throws if the recorder never started recording, so the exception is ignored and
        // release still runs.
        try {
            recorderState.value?.stop()
        } catch (e: Exception) {
        }
        recorderState.value?.release()
        selfPlayerState.value?.release()
        exoPlayer.release()
        // The engine is stopped, then shut down, and cannot be reused afterwards.
        engine.stop()
        engine.shutdown()
    }
}

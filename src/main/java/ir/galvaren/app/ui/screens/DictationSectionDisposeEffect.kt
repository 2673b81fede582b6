package ir.galvaren.app.ui.screens

import android.speech.tts.TextToSpeech
import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.exoplayer.ExoPlayer

// Releases the audio player and the text-to-speech engine when the section leaves composition.
internal class DictationSectionDisposeEffect(
    private val exoPlayer: ExoPlayer,
    private val engine: TextToSpeech
) : DisposableEffectResult {
    /**
     * Stop the player and the speech engine when the section leaves, so neither keeps running
     * afterwards.
     */
    override fun dispose() {
        exoPlayer.release()
        // stop() ends any utterance in progress before shutdown() frees the engine.
        engine.stop()
        engine.shutdown()
    }
}

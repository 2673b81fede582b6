/*
 * Cleanup result for a DisposableEffect that tears down audio when the effect leaves composition.
 * The listener is detached before the player is released, and speech is stopped before the engine
 * shuts down.
 */
package ir.galvaren.app.ui.screens

import android.speech.tts.TextToSpeech
import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.exoplayer.ExoPlayer

class ExoPlayerDisposable(
    private val exoPlayer: ExoPlayer,
    private val listener: AudioPlayerListener,
    private val engine: TextToSpeech,
) : DisposableEffectResult {
    override fun dispose() {
        exoPlayer.removeListener(listener)
        exoPlayer.release()
        engine.stop()
        engine.shutdown()
    }
}

/*
 * Releases a TextToSpeech engine when its DisposableEffect leaves composition, stopping speech
 * before shutting the engine down.
 */
package ir.galvaren.app.ui.screens

import android.speech.tts.TextToSpeech

import androidx.compose.runtime.DisposableEffectResult

private class TextToSpeechDisposable(private val engine: TextToSpeech) : DisposableEffectResult {
    override fun dispose() {
        engine.stop()
        engine.shutdown()
    }
}

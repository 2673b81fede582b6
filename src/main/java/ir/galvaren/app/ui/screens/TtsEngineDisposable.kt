/*
 * Stops any speech and shuts down the wrapped TextToSpeech engine when its DisposableEffect leaves
 * composition.
 */
package ir.galvaren.app.ui.screens

import android.speech.tts.TextToSpeech

class TtsEngineDisposable(
    private val engine: TextToSpeech,
) : androidx.compose.runtime.DisposableEffectResult {
    override fun dispose() {
        engine.stop()
        engine.shutdown()
    }
}

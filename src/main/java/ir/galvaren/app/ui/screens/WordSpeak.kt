/*
 * Speaks a word through the shared TextToSpeech, choosing UK English only when accent is exactly
 * "UK" and US English for any other value.
 */
package ir.galvaren.app.ui.screens

import android.speech.tts.TextToSpeech
import androidx.compose.runtime.MutableState
import java.util.Locale

/** Speaks a word via TTS. */
internal class WordSpeak(
    private val tts: MutableState<TextToSpeech?>,
) : (String, String) -> Unit {
    override fun invoke(w: String, accent: String) {
        tts.value?.language = if (accent == "UK") Locale.UK else Locale.US
        // A null engine turns both lines into no-ops.
        tts.value?.speak(w, TextToSpeech.QUEUE_FLUSH, null, "reader_word_tts")
    }
}

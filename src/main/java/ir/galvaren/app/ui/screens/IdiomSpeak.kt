/*
 * Speaks an idiom phrase in US English through the shared TextToSpeech, doing nothing while that
 * engine is null.
 */
package ir.galvaren.app.ui.screens

import android.speech.tts.TextToSpeech
import androidx.compose.runtime.MutableState
import java.util.Locale

/** Speaks idiom phrase. */
internal class IdiomSpeak(
    private val tts: MutableState<TextToSpeech?>,
) : (String) -> Unit {
    override fun invoke(phrase: String) {
        tts.value?.language = Locale.US
        // QUEUE_FLUSH cuts off any speech still queued.
        tts.value?.speak(phrase, TextToSpeech.QUEUE_FLUSH, null, "idiom_tts")
    }
}

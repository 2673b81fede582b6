/*
 * Returns a speak function that uses UK English for accent "UK" and US English otherwise, flushing
 * queued speech; it does nothing while the engine is null.
 */
package ir.galvaren.app.ui.screens

import android.speech.tts.TextToSpeech
import androidx.compose.runtime.MutableState
import java.util.Locale

internal fun ttsSpeaker(
    tts: MutableState<TextToSpeech?>
): (String, String) -> Unit = { w, accent ->
    tts.value?.setLanguage(if (accent == "UK") Locale.UK else Locale.US)
    tts.value?.speak(w, TextToSpeech.QUEUE_FLUSH, null, "dict_search_tts")
}

/*
 * Speaks a word with the TextToSpeech engine held in shared state, and does nothing while that
 * state is null.
 */
package ir.galvaren.app.ui.screens

import android.speech.tts.TextToSpeech

import androidx.compose.runtime.MutableState

import java.util.Locale

internal class DictSpeaker(private val tts: MutableState<TextToSpeech?>) : (String, String) -> Unit {
  override fun invoke(w: String, accent: String) {
    // Any accent other than "UK" selects the US locale.
    tts.value?.language = if (accent == "UK") Locale.UK else Locale.US
    // QUEUE_FLUSH drops any utterance still playing.
    tts.value?.speak(w, TextToSpeech.QUEUE_FLUSH, null, "dict_search_tts")
  }
}

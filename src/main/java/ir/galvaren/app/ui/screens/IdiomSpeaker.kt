/*
 * Reads a phrase aloud in US English with the shared text-to-speech engine, and does nothing while
 * that engine is null.
 */
package ir.galvaren.app.ui.screens

import androidx.compose.runtime.MutableState

private class IdiomSpeaker(
    private val tts: MutableState<android.speech.tts.TextToSpeech?>
) : (String) -> Unit {
    override fun invoke(phrase: String) {
        tts.value?.setLanguage(java.util.Locale.US)
        // QUEUE_FLUSH cuts off any speech still playing.
        tts.value?.speak(phrase, android.speech.tts.TextToSpeech.QUEUE_FLUSH, null, "idiom_tts")
    }
}

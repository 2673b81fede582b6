package ir.galvaren.app.ui.screens

import android.speech.tts.TextToSpeech
import androidx.compose.runtime.MutableState
import ir.galvaren.app.data.local.UserWordEntity

/** Speaks the active Leitner card's word via the on-device TextToSpeech engine. */
internal class SpeakWordAction(
    private val activeCard: UserWordEntity,
    private val tts: MutableState<TextToSpeech?>,
) : () -> Unit {
    override fun invoke() {
        // QUEUE_FLUSH cuts off any word still playing; nothing is spoken while the engine is null.
        tts.value?.speak(activeCard.word, TextToSpeech.QUEUE_FLUSH, null, "leitner_tts")
    }
}

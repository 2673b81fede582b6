/*
 * Callback that saves a spotted idiom as a Leitner card from a coroutine on the given scope. It
 * then reports the outcome through the shared feedback text. On success the phrase joins the saved
 * set.
 */
package ir.galvaren.app.ui.screens

import androidx.compose.runtime.MutableState
import ir.galvaren.app.data.local.LessonSpottedIdiom
import ir.galvaren.app.data.repository.ActionResult
import ir.galvaren.app.data.repository.GalvarenRepository
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Saves idiom to the Leitner deck. */
internal class IdiomSave(
    private val scope: CoroutineScope,
    private val repository: GalvarenRepository,
    private val savedIdiomPhrases: MutableState<Set<String>>,
    private val downloadFeedback: MutableState<String?>,
) : (LessonSpottedIdiom) -> Unit {
    override fun invoke(idiom: LessonSpottedIdiom) {
        scope.launch {
            // The Persian meaning is preferred, and the English one is used only when the Persian
            // is blank.
            val meaning = idiom.meaningFa.ifBlank { idiom.meaningEn }
            // Any type other than phrasal_verb, including an empty one, is labelled as an idiom.
            val pos = if (idiom.type == "phrasal_verb") "phrasal verb" else "idiom"
            val example = idiom.example.ifBlank { idiom.sentenceContext }
            when (
                val result = repository.addWordToLeitner(
                    word = idiom.phrase,
                    meaning = meaning,
                    partOfSpeech = pos,
                    phonetic = "",
                    exampleSentence = example,
                )
            ) {
                is ActionResult.Success -> {
                    // The phrase is lowercased with a fixed locale, so the same phrase saved in a
                    // different case still leaves only one set entry.
                    savedIdiomPhrases.value = savedIdiomPhrases.value + idiom.phrase.lowercase(Locale.US)
                    downloadFeedback.value = "عبارت «${idiom.phrase}» به لایتنر اضافه شد."
                }
                is ActionResult.Error -> downloadFeedback.value = result.message
            }
        }
    }
}

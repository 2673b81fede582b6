/*
 * Adds a dictionary entry to the Leitner box when invoked with the entry and a chosen meaning. It
 * runs the repository call in the given coroutine scope and later posts the outcome to
 * leitnerMessage. invoke returns at once, so the message state changes only after the call ends:
 * to a fixed notice on success, or to the repository's message on error.
 */
package ir.galvaren.app.ui.screens

import androidx.compose.runtime.MutableState
import ir.galvaren.app.data.local.RichDictEntry
import ir.galvaren.app.data.repository.ActionResult
import ir.galvaren.app.data.repository.GalvarenRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class AddToLeitnerCallback(
    private val scope: CoroutineScope,
    private val repository: GalvarenRepository,
    private val selectedContextSentence: MutableState<String?>,
    private val leitnerMessage: MutableState<String?>
) : ((RichDictEntry, String) -> Unit) {
    override fun invoke(e: RichDictEntry, chosenMeaning: String) {
        scope.launch {
            // The example falls back to the selected context sentence, a null one as "". IPA
            // loses its surrounding slashes, e.g. "/kæt/" becomes "kæt".
            val result = repository.addWordToLeitner(
                e.word,
                chosenMeaning.ifBlank {
                    // A blank chosen meaning falls back to the contextual meaning, and a blank
                    // contextual meaning falls back to the plain translation.
                    e.contextualMeaning.ifBlank { e.translation }
                },
                e.partOfSpeech,
                e.ipaUs.trim('/'),
                e.example.ifBlank { selectedContextSentence.value.orEmpty() }
            )
            when (result) {
                is ActionResult.Success -> leitnerMessage.value = "به جعبه لایتنر اضافه شد (آفلاین + همگام\u200cسازی خودکار)."
                is ActionResult.Error -> leitnerMessage.value = result.message
            }
        }
    }
}

/*
 * Callback that saves a dictionary entry to the Leitner box in a coroutine and reports the outcome
 * through a message state. Fields the entry lacks are filled from fallbacks before the repository
 * call, and the result branch writes either a fixed success text or the error's own message.
 */
package ir.galvaren.app.ui.screens

import androidx.compose.runtime.MutableState
import ir.galvaren.app.data.local.RichDictEntry
import ir.galvaren.app.data.repository.ActionResult
import ir.galvaren.app.data.repository.GalvarenRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class LeitnerAddAction(
    private val scope: CoroutineScope,
    private val repository: GalvarenRepository,
    private val selectedContextSentence: MutableState<String>,
    private val leitnerMessage: MutableState<String?>,
) : (RichDictEntry, String) -> Unit {
    override fun invoke(e: RichDictEntry, chosenMeaning: String) {
        this.scope.launch {
            // Falls back to the contextual meaning, then to the plain translation.
            val meaning = chosenMeaning.ifBlank { e.contextualMeaning.ifBlank { e.translation } }
            // For example, an ipaUs of "/wɜːd/" is sent as "wɜːd", because trim strips slashes
            // only at the ends; a blank example is replaced by the sentence the word was selected
            // from.
            val res =
                this@LeitnerAddAction.repository.addWordToLeitner(
                    word = e.word,
                    meaning = meaning,
                    pos = e.partOfSpeech,
                    pron = e.ipaUs.trim('/'),
                    ctx =
                        e.example.ifBlank {
                            this@LeitnerAddAction.selectedContextSentence.value
                        },
                )
            when (res) {
                is ActionResult.Success ->
                    this@LeitnerAddAction.leitnerMessage.value = "به جعبه لایتنر اضافه شد (آفلاین + همگام\u200cسازی خودکار)."

                is ActionResult.Error -> this@LeitnerAddAction.leitnerMessage.value = res.message
            }
        }
    }
}

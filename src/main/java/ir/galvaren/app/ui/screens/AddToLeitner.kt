/*
 * Adds a dictionary entry's word, meaning, part of speech, pronunciation and example to the
 * Leitner box through the repository, then puts a fixed Persian confirmation or the repository's
 * error text into the shared message state.
 */
package ir.galvaren.app.ui.screens

import androidx.compose.runtime.MutableState
import ir.galvaren.app.data.local.RichDictEntry
import ir.galvaren.app.data.repository.ActionResult
import ir.galvaren.app.data.repository.GalvarenRepository

// Falls back from the chosen meaning to the contextual meaning, then to the plain translation
internal suspend fun addToLeitner(repository: GalvarenRepository, e: RichDictEntry, chosenMeaning: String, leitnerMsg: MutableState<String?>) {
    // Slashes are trimmed from both ends of the US pronunciation, so "/wɜːd/" is stored as "wɜːd".
    when (val result = repository.addWordToLeitner(
        e.word,
        chosenMeaning.ifBlank { e.contextualMeaning.ifBlank { e.translation } },
        e.partOfSpeech,
        e.ipaUs.trim('/'),
        e.example
    )) {
        is ActionResult.Success -> leitnerMsg.value = "به جعبه لایتنر اضافه شد."
        is ActionResult.Error -> leitnerMsg.value = result.message
    }
}

/*
 * Saves a word to the Leitner store in a new coroutine on the given scope, filling a blank meaning
 * from a dictionary lookup, and reports through onDone or onError.
 */
package ir.galvaren.app.ui.screens

import ir.galvaren.app.data.repository.ActionResult
import ir.galvaren.app.data.repository.GalvarenRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal fun addWord(
    scope: CoroutineScope,
    repository: GalvarenRepository,
    newMeaning: String,
    newWord: String,
    onDone: () -> Unit,
    onError: (String) -> Unit,
) {
    scope.launch {
        val meaning = newMeaning.trim()
        // A typed meaning wins; the other fields stay empty unless the lookup fills them.
        var translation = meaning
        var partOfSpeech = ""
        var ipa = ""
        var example = ""

        // No meaning typed: take the details from the dictionary lookup
        if (meaning.isBlank()) {
            when (val lookup = repository.lookupWordRich(newWord)) {
                is ActionResult.Success -> {
                    val entry = lookup.data
                    // A failed lookup or a null entry keeps every field empty, and the word is
                    // still saved.
                    if (entry != null) {
                        translation = entry.translation
                        // Surrounding slashes are stripped, e.g. /kæt/ becomes kæt.
                        ipa = entry.ipaUs.trim('/')
                        example = entry.example
                        partOfSpeech = entry.partOfSpeech
                    }
                }
                else -> Unit
            }
        }

        // A blank translation saves a fixed fallback text; other result types call neither
        // callback.
        when (
            val savedWord = repository.addWordToLeitner(
                word = newWord,
                meaning = translation.ifBlank { "معنی ثبت نشده" },
                partOfSpeech = partOfSpeech,
                phonetic = ipa,
                exampleSentence = example,
            )
        ) {
            is ActionResult.Success -> onDone()
            is ActionResult.Error -> onError(savedWord.message)
            else -> Unit
        }
    }
}

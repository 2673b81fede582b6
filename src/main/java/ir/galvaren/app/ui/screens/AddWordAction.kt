package ir.galvaren.app.ui.screens

import androidx.compose.runtime.MutableState
import ir.galvaren.app.data.repository.ActionResult
import ir.galvaren.app.data.repository.GalvarenRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Save handler for the add-word dialog; each call starts one coroutine in scope.
 */
private class AddWordAction(
    private val scope: CoroutineScope,
    private val repository: GalvarenRepository,
    private val newMeaning: MutableState<String>,
    private val newWord: MutableState<String>,
    private val showAddDialog: MutableState<Boolean>,
    private val dialogError: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            val meaning = newMeaning.value.trim()
            var translation = meaning
            var partOfSpeech = ""
            var ipa = ""
            var example = ""

            // No meaning typed: take the details from the dictionary lookup
            if (meaning.isBlank()) {
                // A failed lookup or null entry leaves these fields empty, and the word is still
                // saved.
                when (val lookup = repository.lookupWordRich(newWord.value)) {
                    is ActionResult.Success -> {
                        val entry = lookup.data
                        if (entry != null) {
                            translation = entry.translation
                            // Strips slashes at both ends, e.g. "/həˈloʊ/" becomes "həˈloʊ".
                            ipa = entry.ipaUs.trim('/')
                            example = entry.example
                            partOfSpeech = entry.partOfSpeech
                        }
                    }
                    else -> Unit
                }
            }

            // A blank translation is stored as fixed fallback text. Only success closes the
            // dialog; an error keeps it open with the message.
            when (
                val savedWord = repository.addWordToLeitner(
                    word = newWord.value,
                    translation = translation.ifBlank { "معنی ثبت نشده" },
                    partOfSpeech = partOfSpeech,
                    ipa = ipa,
                    example = example,
                )
            ) {
                is ActionResult.Success -> showAddDialog.value = false
                is ActionResult.Error -> dialogError.value = savedWord.message
                else -> Unit
            }
        }
    }
}

/*
 * Suspending step that fetches an online entry for the selected word and its context sentence. It
 * stores either the entry or the error message in shared state, then clears the loading flag.
 */
package ir.galvaren.app.ui.screens

import androidx.compose.runtime.MutableState
import ir.galvaren.app.data.local.RichDictEntry
import ir.galvaren.app.data.repository.ActionResult
import ir.galvaren.app.data.repository.GalvarenRepository

/** Runs online vocabulary enrichment. */
internal class WordEnrichment(
    private val repository: GalvarenRepository,
    private val selectedWord: MutableState<String?>,
    private val selectedContextSentence: MutableState<String?>,
    private val dictEntry: MutableState<RichDictEntry?>,
    private val dictError: MutableState<String?>,
    private val isLoadingAi: MutableState<Boolean>,
) {
    suspend operator fun invoke() {
        // The caller must set selectedWord first, because a null here throws.
        val word = selectedWord.value!!
        val context = selectedContextSentence.value
        val result = repository.enrichWordOnline(word, context, "ai")
        when (result) {
            is ActionResult.Success -> result.data?.let { dictEntry.value = it }
            is ActionResult.Error -> dictError.value = result.message
        }
        // This line is reached on both result branches but is skipped if the repository call
        // throws.
        isLoadingAi.value = false
    }
}

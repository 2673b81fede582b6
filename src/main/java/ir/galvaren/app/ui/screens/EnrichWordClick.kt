package ir.galvaren.app.ui.screens

import androidx.compose.runtime.MutableState
import ir.galvaren.app.data.local.RichDictEntry
import ir.galvaren.app.data.repository.ActionResult
import ir.galvaren.app.data.repository.GalvarenRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Click handler that fetches an online enrichment for the selected word and writes the result or
 * error into the shared state.
 */
internal class EnrichWordClick(
    private val scope: CoroutineScope,
    private val isLoadingAi: MutableState<Boolean>,
    private val repository: GalvarenRepository,
    private val selectedWord: MutableState<String?>,
    private val selectedContextSentence: MutableState<String?>,
    private val dictEntry: MutableState<RichDictEntry?>,
    private val dictError: MutableState<String?>
) : (() -> Unit) {
    override fun invoke() {
        // The word is read at the click, while the dictionary sheet shows it; the earlier error is
        // cleared so the sheet shows this answer.
        val word = selectedWord.value!!
        isLoadingAi.value = true
        dictError.value = null
        scope.launch {
            val result = repository.enrichWordOnline(
                word,
                selectedContextSentence.value,
                "ai"
            )
            // A word tapped since then owns the sheet and its spinner. A success with null data
            // keeps the current entry.
            if (selectedWord.value != word) return@launch
            when (result) {
                is ActionResult.Success -> if (result.data != null) dictEntry.value = result.data
                is ActionResult.Error -> dictError.value = result.message
            }
            isLoadingAi.value = false
        }
    }
}

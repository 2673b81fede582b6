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
private class EnrichWordClick(
    private val scope: CoroutineScope,
    private val isLoadingAi: MutableState<Boolean>,
    private val repository: GalvarenRepository,
    private val selectedWord: MutableState<String?>,
    private val selectedContextSentence: MutableState<String?>,
    private val dictEntry: MutableState<RichDictEntry?>,
    private val dictError: MutableState<String?>
) : (() -> Unit) {
    override fun invoke() {
        isLoadingAi.value = true
        scope.launch {
            // The word is read when the coroutine runs and must be non-null then, or this throws.
            // A success with null data keeps the current entry.
            when (val result = repository.enrichWordOnline(
                selectedWord.value!!,
                selectedContextSentence.value,
                "ai"
            )) {
                is ActionResult.Success -> if (result.data != null) dictEntry.value = result.data
                is ActionResult.Error -> dictError.value = result.message
            }
            isLoadingAi.value = false
        }
    }
}

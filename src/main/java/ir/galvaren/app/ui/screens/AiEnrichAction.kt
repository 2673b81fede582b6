/*
 * Builds the click handler that asks the repository for online AI enrichment of the active word,
 * replaces the shown entry on success and records the error message on failure.
 */
package ir.galvaren.app.ui.screens

import androidx.compose.runtime.MutableState
import ir.galvaren.app.data.local.RichDictEntry
import ir.galvaren.app.data.repository.ActionResult
import ir.galvaren.app.data.repository.GalvarenRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal fun aiEnrichAction(
    scope: CoroutineScope,
    isLoadingAi: MutableState<Boolean>,
    repository: GalvarenRepository,
    activeDictWord: MutableState<String?>,
    dictEntry: MutableState<RichDictEntry?>,
    dictError: MutableState<String?>
): () -> Unit = {
    isLoadingAi.value = true
    scope.launch {
        // activeDictWord must hold a word when the handler runs, because the !! throws on null.
        when (val result = repository.enrichWordOnline(activeDictWord.value!!, "", "ai")) {
            is ActionResult.Success -> {
                // A success that carries no data leaves the current entry as it was.
                result.data?.let { dictEntry.value = it }
            }
            is ActionResult.Error -> {
                dictError.value = result.message
            }
        }
        // The loading flag is cleared after either outcome so the loading state ends.
        isLoadingAi.value = false
    }
}

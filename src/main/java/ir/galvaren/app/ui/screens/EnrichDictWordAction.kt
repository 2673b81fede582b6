/*
 * Asks the repository for AI enrichment of the active dictionary word in a coroutine. A loading
 * flag is raised around the call, and either the enriched entry or the error message is stored in
 * shared Compose state.
 */
package ir.galvaren.app.ui.screens

import androidx.compose.runtime.MutableState

import ir.galvaren.app.data.local.RichDictEntry
import ir.galvaren.app.data.repository.ActionResult
import ir.galvaren.app.data.repository.GalvarenRepository

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class EnrichDictWordAction(
  private val scope: CoroutineScope,
  private val isLoadingAi: MutableState<Boolean>,
  private val repository: GalvarenRepository,
  private val activeDictWord: MutableState<String?>,
  private val dictEntry: MutableState<RichDictEntry?>,
  private val dictError: MutableState<String?>,
) : () -> Unit {
  override fun invoke() {
    isLoadingAi.value = true
    scope.launch {
      // activeDictWord must be non-null before invoking, or this throws.
      when (val result = repository.enrichWordOnline(activeDictWord.value!!, "", "ai")) {
        is ActionResult.Success -> if (result.data != null) dictEntry.value = result.data
        is ActionResult.Error   -> dictError.value = result.message
      }
      // Cleared after either branch, so the flag drops on success and on error.
      isLoadingAi.value = false
    }
  }
}

/*
 * Bundles the screen's state holders into a no-argument callback that starts an AI dictionary
 * lookup on the given coroutine scope. Invoking it marks loading as started, then hands every
 * state holder to loadAiDictionary inside a new coroutine.
 */
package ir.galvaren.app.ui.screens

import androidx.compose.runtime.MutableState
import ir.galvaren.app.data.local.RichDictEntry
import ir.galvaren.app.data.repository.GalvarenRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class AiLookupAction(
    private val scope: CoroutineScope,
    private val isLoadingAi: MutableState<Boolean>,
    private val repository: GalvarenRepository,
    private val selectedWord: MutableState<String?>,
    private val selectedContextSentence: MutableState<String>,
    private val dictEntry: MutableState<RichDictEntry?>,
    private val dictError: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        // Set before launch so the loading flag flips within the same call, before the coroutine
        // gets a chance to run.
        this.isLoadingAi.value = true
        this.scope.launch {
            loadAiDictionary(
                repository = this@AiLookupAction.repository,
                selectedWord = this@AiLookupAction.selectedWord,
                selectedContextSentence = this@AiLookupAction.selectedContextSentence,
                dictEntry = this@AiLookupAction.dictEntry,
                dictError = this@AiLookupAction.dictError,
                isLoadingAi = this@AiLookupAction.isLoadingAi,
            )
        }
    }
}

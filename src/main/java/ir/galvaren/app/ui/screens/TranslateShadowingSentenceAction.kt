/*
 * Requests a translation of the active shadowing sentence from the repository and writes the
 * outcome into shared UI state.
 */
package ir.galvaren.app.ui.screens

import androidx.compose.runtime.MutableState
import ir.galvaren.app.data.repository.ActionResult
import ir.galvaren.app.data.repository.GalvarenRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class TranslateShadowingSentenceAction(
    private val scope: CoroutineScope,
    private val repository: GalvarenRepository,
    private val activeSeg: TimedSegment,
    private val translationFa: MutableState<String?>,
    private val statusMsg: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        // Each call starts a new coroutine in the given scope. Success stores the text in
        // translationFa, an error stores its message in statusMsg, and the other state is left
        // unchanged.
        scope.launch {
            when (val result = repository.translateShadowingSentence(activeSeg.text)) {
                is ActionResult.Success -> translationFa.value = result.data
                is ActionResult.Error -> statusMsg.value = result.message
            }
        }
    }
}

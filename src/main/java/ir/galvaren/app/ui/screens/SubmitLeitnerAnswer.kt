package ir.galvaren.app.ui.screens

import androidx.compose.runtime.MutableState
import ir.galvaren.app.data.local.RichDictEntry
import ir.galvaren.app.data.repository.GalvarenRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Handler for a Leitner answer: launches a coroutine in [scope] that submits
 * the chosen meaning for the entry and reports the result through [leitnerMsg].
 */
class SubmitLeitnerAnswer(
    private val scope: CoroutineScope,
    private val repository: GalvarenRepository,
    private val leitnerMsg: MutableState<String>
) : (RichDictEntry, String) -> Unit {

    override operator fun invoke(e: RichDictEntry, chosenMeaning: String) {
        // Returns as soon as the coroutine is launched and does not wait for the submission. The
        // outcome arrives later through leitnerMsg, and every call starts its own coroutine.
        scope.launch(block = SubmitLeitnerAnswerBlock(repository, e, chosenMeaning, leitnerMsg))
    }
}

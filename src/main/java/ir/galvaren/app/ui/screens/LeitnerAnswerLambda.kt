/*
 * A two-argument callback: each call launches a LeitnerAnswerCoroutine in the held scope, passing
 * the repository, the given entry and meaning, and the leitnerMsg state.
 */
package ir.galvaren.app.ui.screens

import androidx.compose.runtime.MutableState
import ir.galvaren.app.data.local.RichDictEntry
import ir.galvaren.app.data.repository.GalvarenRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Lambda

internal class LeitnerAnswerLambda(
    private val scope: CoroutineScope,
    private val repository: GalvarenRepository,
    private val leitnerMsg: MutableState<String>,
) : Lambda<Unit>(2), (RichDictEntry, String) -> Unit {
    override fun invoke(e: RichDictEntry, chosenMeaning: String) {
        // invoke returns without waiting for the coroutine, and cancelling scope also cancels this
        // work.
        scope.launch(block = LeitnerAnswerCoroutine(repository, e, chosenMeaning, leitnerMsg, null))
    }
}

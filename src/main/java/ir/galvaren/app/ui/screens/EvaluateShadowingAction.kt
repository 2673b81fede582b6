package ir.galvaren.app.ui.screens

import ir.galvaren.app.data.repository.ActionResult
import ir.galvaren.app.data.repository.GalvarenRepository
import ir.galvaren.app.data.repository.ShadowingEvaluation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Sends the active segment text and the spoken text to the repository and shows the outcome.
 */
internal class EvaluateShadowingAction(
    private val scope: CoroutineScope,
    private val spokenTextForEval: androidx.compose.runtime.MutableState<String>,
    private val activeSeg: TimedSegment,
    private val repository: GalvarenRepository,
    private val evalResult: androidx.compose.runtime.MutableState<ShadowingEvaluation?>,
    private val statusMsg: androidx.compose.runtime.MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        // Sent as typed: an empty answer is scored as nothing said, not as the segment itself.
        // spoken is read before launch, so edits after the tap do not change this request.
        val spoken = spokenTextForEval.value
        scope.launch {
            val res = repository.evaluateShadowing(activeSeg.text, spoken)
            // Success replaces evalResult; Error only sets statusMsg and leaves any earlier
            // evaluation on screen.
            if (res is ActionResult.Success) {
                evalResult.value = res.data
            } else if (res is ActionResult.Error) {
                statusMsg.value = res.message
            }
        }
    }
}

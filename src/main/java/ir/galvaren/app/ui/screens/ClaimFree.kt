package ir.galvaren.app.ui.screens

import androidx.compose.runtime.MutableState
import ir.galvaren.app.data.repository.ActionResult
import ir.galvaren.app.data.repository.GalvarenRepository

// Claims the free subscription and shows the result message
internal suspend fun claimFree(
    repository: GalvarenRepository,
    isClaimingFree: MutableState<Boolean>,
    actionMessage: MutableState<String>
) {
    isClaimingFree.value = true
    repository.claimFreeSubscription().let { it ->
        if (it is ActionResult.Success) {
            // Success data is cast to String, and any other type throws here.
            actionMessage.value = it.data as String
        } else {
            // Results other than Success or Error leave the previous message unchanged.
            if (it is ActionResult.Error) {
                actionMessage.value = it.message
            }
        }
    }
    // Cleared only after the repository call returns. An exception thrown from that call leaves
    // the flag set.
    isClaimingFree.value = false
}

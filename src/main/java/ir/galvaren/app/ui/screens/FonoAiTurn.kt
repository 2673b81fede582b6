/*
 * Sends one chat turn through the repository, then appends the assistant's reply, or the error
 * message, to the shared message list as a non-user bubble, and finally clears the sending flag.
 */
package ir.galvaren.app.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import ir.galvaren.app.data.repository.ActionResult
import ir.galvaren.app.data.repository.GalvarenRepository

internal suspend fun sendFonoTurn(
    repository: GalvarenRepository,
    history: List<Map<String, String>>,
    trimmed: String,
    messages: SnapshotStateList<ChatBubble>,
    selectedScenario: MutableState<String>,
    isSending: MutableState<Boolean>
) {
    // The level argument is fixed at "B1", while the scenario comes from the shared state, and any
    // result other than Success or Error adds no bubble.
    when (val r = repository.sendFonoChat(history, selectedScenario.value, "B1", trimmed)) {
        is ActionResult.Success -> {
            val it = r.data
            // Blank replies fall back to the Persian translation as the bubble's main text.
            messages.add(
                ChatBubble(
                    id = System.currentTimeMillis() + 1,
                    isUser = false,
                    text = it.reply.ifBlank { it.translationFa },
                    translationFa = it.translationFa,
                    correctionOriginal = it.correctionOriginal,
                    correctionFixed = it.correctionFixed,
                    correctionExplanationFa = it.correctionExplanationFa,
                    praiseFa = it.isCorrectPraise,
                    tipFa = it.tipFa
                )
            )
        }
        is ActionResult.Error -> messages.add(
            ChatBubble(id = System.currentTimeMillis() + 1, isUser = false, text = r.message)
        )
        else -> {}
    }
    // This runs after every returned result, including the empty else branch.
    isSending.value = false
}

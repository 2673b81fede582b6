/*
 * Flips the shared showAiEval flag, so successive calls alternate its value.
 */
package ir.galvaren.app.ui.screens

internal class ToggleAiEvalAction(
    private val showAiEval: androidx.compose.runtime.MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showAiEval.value = !showAiEval.value
    }
}

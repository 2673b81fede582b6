package ir.galvaren.app.ui.screens

internal class SpokenTextUpdateAction(
    private val spokenTextForEval: androidx.compose.runtime.MutableState<String>,
) : (String) -> Unit {
    /**
     * Stores the text as typed; blank input is handled by EvaluateShadowingAction.
     */
    override fun invoke(it: String) {
        spokenTextForEval.value = it
    }
}

package ir.galvaren.app.ui.screens

internal class SpokenTextUpdateAction(
    private val spokenTextForEval: androidx.compose.runtime.MutableState<String>,
) : (String) -> Unit {
    /**
     * Stores the text as typed; EvaluateShadowingAction sends it as it is, blank or not.
     */
    override fun invoke(it: String) {
        spokenTextForEval.value = it
    }
}

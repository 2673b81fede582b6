/*
 * Callback that writes the chosen on/off value straight into the shared idiom-highlight state,
 * with nothing persisted.
 */
package ir.galvaren.app.ui.screens

import androidx.compose.runtime.MutableState

/** Toggles idiom highlight markers. */
internal class IdiomHighlightToggled(
    private val showIdiomHighlights: MutableState<Boolean>,
) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        showIdiomHighlights.value = enabled
    }
}

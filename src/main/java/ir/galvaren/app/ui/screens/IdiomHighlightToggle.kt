/*
 * Callback that copies a switch's checked value straight into the shared idiom-highlight state.
 */
package ir.galvaren.app.ui.screens

import androidx.compose.runtime.MutableState

private class IdiomHighlightToggle(
    private val showIdiomHighlights: MutableState<Boolean>
) : (Boolean) -> Unit {
    override fun invoke(checked: Boolean) {
        showIdiomHighlights.value = checked
    }
}

/*
 * Click handler that stores the given level in the shared selectedLevel state, then closes the
 * filter panel.
 */
package ir.galvaren.app.ui.screens

import androidx.compose.runtime.MutableState

internal class DictationLevelSelect(
    private val lvl: String,
    private val selectedLevel: MutableState<String>,
    private val showFilters: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        selectedLevel.value = lvl
        showFilters.value = false
    }
}

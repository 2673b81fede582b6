/*
 * Click handler that stores the given key as the selected source, then closes the filter panel.
 */
package ir.galvaren.app.ui.screens

import androidx.compose.runtime.MutableState

internal class DictationSourceSelect(
    private val key: String,
    private val selectedSource: MutableState<String>,
    private val showFilters: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        selectedSource.value = key
        showFilters.value = false
    }
}

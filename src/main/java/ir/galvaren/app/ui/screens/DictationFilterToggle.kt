package ir.galvaren.app.ui.screens

import androidx.compose.runtime.MutableState

// Shows or hides the source/level filter panel.
internal class DictationFilterToggle(
    private val showFilters: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // Repeated taps alternate the panel between shown and hidden.
        showFilters.value = !showFilters.value
    }
}

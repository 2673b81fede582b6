/*
 * Callable that copies each new text into the shared newMeaning state.
 */
package ir.galvaren.app.ui.screens

import androidx.compose.runtime.MutableState

private class NewMeaningChangeHandler(
    private val newMeaning: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        newMeaning.value = it
    }
}

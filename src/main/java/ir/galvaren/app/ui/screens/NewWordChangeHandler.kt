/*
 * Callable that copies each new text into the shared newWord state.
 */
package ir.galvaren.app.ui.screens

import androidx.compose.runtime.MutableState

private class NewWordChangeHandler(
    private val newWord: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        newWord.value = it
    }
}

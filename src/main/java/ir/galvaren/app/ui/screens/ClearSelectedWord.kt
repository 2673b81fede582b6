/*
 * Clears the selected word by setting its shared state to null when invoked.
 */
package ir.galvaren.app.ui.screens

import androidx.compose.runtime.MutableState

private class ClearSelectedWord(
    private val selectedWord: MutableState<String?>
) : (() -> Unit) {
    override fun invoke() {
        selectedWord.value = null
    }
}

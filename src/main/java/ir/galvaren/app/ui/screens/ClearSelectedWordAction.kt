/*
 * Callback that deselects the current word by setting the shared selection state to null.
 */
package ir.galvaren.app.ui.screens

import androidx.compose.runtime.MutableState

internal class ClearSelectedWordAction(
    private val selectedWord: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        selectedWord.value = null
    }
}

/*
 * A callable that sets hideEnglishText to false when it is true and writes nothing when it is
 * already false.
 */
package ir.galvaren.app.ui.screens

import androidx.compose.runtime.MutableState

private class HideEnglishTextAction(
    private val hideEnglishText: MutableState<Boolean>,
) : () -> Unit {
    override operator fun invoke() {
        if (hideEnglishText.value) hideEnglishText.value = false
    }
}

/*
 * Flips the shared hideEnglishText flag on each call, for use as a click callback.
 */
package ir.galvaren.app.ui.screens

import androidx.compose.runtime.MutableState

internal class HideEnglishTextToggle(
    private val hideEnglishText: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        hideEnglishText.value = !hideEnglishText.value
    }
}

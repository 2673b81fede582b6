/*
 * No-argument callback that switches the input mode by writing "keyboard" into inputMode.
 */
package ir.galvaren.app.ui.screens

import androidx.compose.runtime.MutableState

internal class SetKeyboardInputModeAction(private val inputMode: MutableState<String>) : () -> Unit {
    override fun invoke() {
        dictationSectionSetInputMode(inputMode, "keyboard")
    }
}

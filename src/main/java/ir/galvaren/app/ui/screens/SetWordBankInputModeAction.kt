/*
 * No-argument callback that switches the dictation input mode by writing "wordbank" into the
 * shared inputMode state.
 */
package ir.galvaren.app.ui.screens

import androidx.compose.runtime.MutableState

/** Tap: switch to word-bank mode. */
internal class SetWordBankInputModeAction(
    private val inputMode: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        dictationSectionSetInputMode(inputMode, "wordbank")
    }
}

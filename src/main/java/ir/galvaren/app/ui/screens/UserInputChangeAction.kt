/*
 * Callback taking a string that stores each new value, unchanged, into the shared userInput state.
 */
package ir.galvaren.app.ui.screens

import androidx.compose.runtime.MutableState

internal class UserInputChangeAction(
    private val userInput: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        dictationSectionSetUserInput(userInput, value)
    }
}

/*
 * Click handler that only sets the shared revealed flag to true, never clearing it.
 */
package ir.galvaren.app.ui.screens

import androidx.compose.runtime.MutableState

internal class RevealCardAction(private val revealed: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        revealed.value = true
    }
}

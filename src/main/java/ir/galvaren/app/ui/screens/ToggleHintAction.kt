/*
 * Flips showHintFa on each call: it reads the current value and writes back its negation.
 */
package ir.galvaren.app.ui.screens

import androidx.compose.runtime.MutableState

internal class ToggleHintAction(
    private val showHintFa: MutableState<Boolean>,
) : () -> Unit
{
    override fun invoke() {
        dictationSectionSetShowHintFa(showHintFa, !dictationSectionGetShowHintFa(showHintFa))
    }
}

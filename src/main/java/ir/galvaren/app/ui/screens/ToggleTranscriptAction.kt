/*
 * Flips showTranscript on each call by reading the current value and writing back the opposite, so
 * true becomes false.
 */
package ir.galvaren.app.ui.screens

import androidx.compose.runtime.MutableState

internal class ToggleTranscriptAction(
    private val showTranscript: MutableState<Boolean>,
) : () -> Unit
{

    override fun invoke() {
        dictationSectionSetShowTranscript(showTranscript, !dictationSectionGetShowTranscript(showTranscript))
    }
}

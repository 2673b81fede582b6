/*
 * Shows the text settings sheet by setting its shared visibility flag to true.
 */
package ir.galvaren.app.ui.screens

import androidx.compose.runtime.MutableState

internal class OpenTextSettingsAction(
    private val showTextSettingsSheet: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showTextSettingsSheet.value = true
    }
}

/*
 * Callback that opens the idioms sheet by setting its shared visibility flag to true.
 */
package ir.galvaren.app.ui.screens

import androidx.compose.runtime.MutableState

internal class ShowIdiomsSheetAction(
    private val showIdiomsSheet: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        this.showIdiomsSheet.value = true
    }
}

/*
 * Callable that hides the add dialog by setting its visibility state to false.
 */
package ir.galvaren.app.ui.screens

import androidx.compose.runtime.MutableState

private class CloseAddDialogAction(
    private val showAddDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showAddDialog.value = false
    }
}

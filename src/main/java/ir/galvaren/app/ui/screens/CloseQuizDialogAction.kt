/*
 * Callback that hides the quiz dialog by setting its shared visibility flag to false.
 */
package ir.galvaren.app.ui.screens

import androidx.compose.runtime.MutableState

internal class CloseQuizDialogAction(
    private val showQuizDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showQuizDialog.value = false
    }
}

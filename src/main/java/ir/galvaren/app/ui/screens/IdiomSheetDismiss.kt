/*
 * Callback that sets the shared idioms-sheet flag to false, so repeat calls change nothing.
 */
package ir.galvaren.app.ui.screens

import androidx.compose.runtime.MutableState

/** Closes idioms sheet. */
internal class IdiomSheetDismiss(
    private val showIdiomsSheet: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showIdiomsSheet.value = false
    }
}

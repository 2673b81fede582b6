/*
 * Callback that sets the shared showIdiomsSheet state to true on every call.
 */
package ir.galvaren.app.ui.screens

import androidx.compose.runtime.MutableState

internal class IdiomSheetOpen(private val showIdiomsSheet: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        showIdiomsSheet.value = true
    }
}

package ir.galvaren.app.ui.screens

import androidx.compose.runtime.MutableState

internal class NativeCheckoutViewHolderNameChange(
    private val newHolderName: MutableState<String>,
) : (String) -> Unit {
    /**
     * The name is stored exactly as typed, with no trimming or validation here.
     */
    override fun invoke(name: String) {
        newHolderName.value = name
    }
}

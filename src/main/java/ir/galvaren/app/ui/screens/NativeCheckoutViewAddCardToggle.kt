package ir.galvaren.app.ui.screens

import androidx.compose.runtime.MutableState

internal class NativeCheckoutViewAddCardToggle(
    private val showAddCard: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // Each call reverses the previous visibility of the add-card form.
        showAddCard.value = !showAddCard.value
    }
}

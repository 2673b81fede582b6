package ir.galvaren.app.ui.screens

import androidx.compose.runtime.MutableState

internal class NativeCheckoutViewCardNumberChange(
    private val newCardNumber: MutableState<String>,
) : (String) -> Unit {
    /**
     * Separators and letters are dropped, then at most 16 digits are kept. Unicode digits also
     * pass.
     */
    override fun invoke(text: String) {
        newCardNumber.value =
            text
                .filter { it.isDigit() }
                .take(16)
    }
}

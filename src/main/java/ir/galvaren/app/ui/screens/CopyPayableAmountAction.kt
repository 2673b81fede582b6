package ir.galvaren.app.ui.screens

import androidx.compose.runtime.MutableLongState

/**
 * Reads the state when invoked, not when constructed.
 */
internal class CopyPayableAmountAction(
        private val onCopy: (String, String) -> Unit,
        private val payableAmount: MutableLongState
) : () -> Unit {
    override fun invoke() {
        // Passes plain digits, for example 150000 as "150000", without Toman formatting.
        onCopy(payableAmount.longValue.toString(), "مبلغ دقیق")
    }
}

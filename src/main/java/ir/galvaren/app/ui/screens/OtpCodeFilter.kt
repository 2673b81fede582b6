package ir.galvaren.app.ui.screens

import androidx.compose.runtime.MutableState

class OtpCodeFilter(
    private val otpCode: MutableState<String>
) : (String) -> Unit {
    // Keeps only digits, at most six of them
    override fun invoke(it: String) {
        // For example, "12a3-4567" becomes "123456", so pasted separators are dropped.
        otpCode.value = it.filter { c -> c.isDigit() }.take(6)
    }
}

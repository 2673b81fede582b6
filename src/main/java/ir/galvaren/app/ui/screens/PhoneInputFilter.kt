/*
 * Handles text changes by keeping only the first eleven digits; for example "0912-345" becomes
 * "0912345".
 */
package ir.galvaren.app.ui.screens

import androidx.compose.runtime.MutableState

class PhoneInputFilter(
    private val phone: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        phone.value = it.filter { character -> character.isDigit() }.take(11)
    }
}

/*
 * Handles text changes by keeping only digits, at most three of them; for example "a12b34" becomes
 * "123".
 */
package ir.galvaren.app.ui.screens

import androidx.compose.runtime.MutableState

class CaptchaAnswerFilter(
    private val captchaAnswer: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        captchaAnswer.value = it.filter { character -> character.isDigit() }.take(3)
    }
}

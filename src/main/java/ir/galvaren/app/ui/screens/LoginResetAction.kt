/*
 * Resets the login flow as a no-argument callback, sharing its state holders with the screen that
 * creates it.
 */
package ir.galvaren.app.ui.screens

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import ir.galvaren.app.data.repository.GalvarenRepository
import kotlinx.coroutines.CoroutineScope

class LoginResetAction(
    private val step: MutableIntState,
    private val otpCode: MutableState<String>,
    private val feedback: MutableState<String?>,
    private val scope: CoroutineScope,
    private val repository: GalvarenRepository,
    private val captchaQuestion: MutableState<String>,
    private val captchaToken: MutableState<String>,
    private val captchaAnswer: MutableState<String>,
    private val isError: MutableState<Boolean>
) : () -> Unit {
    // Goes back to the first step and fetches a fresh captcha
    override fun invoke() {
        step.intValue = 1
        // An empty code fails LoginSubmitAction's five-character check, so a stale code cannot be
        // sent again without retyping it.
        otpCode.value = ""
        feedback.value = null
        // The captcha, error and feedback states are handed over so loadCaptcha can update them
        // directly.
        loadCaptcha(
            scope = scope,
            repository = repository,
            captchaQuestion = captchaQuestion,
            captchaToken = captchaToken,
            captchaAnswer = captchaAnswer,
            isError = isError,
            feedback = feedback
        )
    }
}

/*
 * Handles a click by passing its scope, repository and captcha state holders straight to
 * loadCaptcha. SendOtpClick makes the same call after a failed send, so both paths update the same
 * question, token, answer, error and feedback states.
 */
package ir.galvaren.app.ui.screens

import androidx.compose.runtime.MutableState
import ir.galvaren.app.data.repository.GalvarenRepository
import kotlinx.coroutines.CoroutineScope

class CaptchaReloadClick(
    private val scope: CoroutineScope,
    private val repository: GalvarenRepository,
    private val captchaQuestion: MutableState<String>,
    private val captchaToken: MutableState<String>,
    private val captchaAnswer: MutableState<String>,
    private val isError: MutableState<Boolean>,
    private val feedback: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        loadCaptcha(
            scope,
            repository,
            captchaQuestion,
            captchaToken,
            captchaAnswer,
            isError,
            feedback,
        )
    }
}

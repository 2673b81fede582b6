/*
 * Handles the phone step. It checks the phone length and the captcha fields locally, then requests
 * an SMS OTP in a coroutine. On success it moves step to 2; on failure it shows the error and
 * calls loadCaptcha. It shares phone and captcha state with whatever else holds the same
 * MutableState instances.
 */
package ir.galvaren.app.ui.screens

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import ir.galvaren.app.data.repository.ActionResult
import ir.galvaren.app.data.repository.GalvarenRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class SendOtpClick(
    private val scope: CoroutineScope,
    private val phone: MutableState<String>,
    private val isError: MutableState<Boolean>,
    private val feedback: MutableState<String?>,
    private val captchaToken: MutableState<String>,
    private val captchaAnswer: MutableState<String>,
    private val isLoading: MutableState<Boolean>,
    private val repository: GalvarenRepository,
    private val step: MutableIntState,
    private val captchaQuestion: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        // Lengths under 10 are rejected, so a nine-digit entry stops here without a network call.
        if (phone.value.length < 10) {
            isError.value = true
            feedback.value = "شماره موبایل را کامل وارد کنید."
            return
        }
        if (captchaToken.value.isBlank() || captchaAnswer.value.isBlank()) {
            isError.value = true
            feedback.value = "پاسخ سوال امنیتی را وارد کنید."
            return
        }
        isLoading.value = true
        feedback.value = null
        scope.launch {
            when (
                val result = repository.sendSmsOtp(
                    phone.value,
                    captchaToken.value,
                    captchaAnswer.value,
                )
            ) {
                is ActionResult.Success -> {
                    isError.value = false
                    // On success the message shown is result.data itself, and isError is cleared
                    // so it is not styled as an error.
                    feedback.value = result.data
                    step.intValue = 2
                }
                is ActionResult.Error -> {
                    isError.value = true
                    feedback.value = result.message
                    // Every failed send, whatever the error, also calls loadCaptcha with the
                    // captcha holders before isLoading is cleared.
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
            isLoading.value = false
        }
    }
}

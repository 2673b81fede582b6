/*
 * Handles submitting the SMS code. It checks the length on the calling thread, then runs
 * verifyOtpCode in the given scope, and that call settles the flow's step, messages and loading
 * flag.
 */
package ir.galvaren.app.ui.screens

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import ir.galvaren.app.data.repository.GalvarenRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class LoginSubmitAction(
    private val scope: CoroutineScope,
    private val otpCode: MutableState<String>,
    private val isError: MutableState<Boolean>,
    private val feedback: MutableState<String?>,
    private val isLoading: MutableState<Boolean>,
    private val repository: GalvarenRepository,
    private val onAuthenticated: () -> Unit,
    private val phone: MutableState<String>,
    private val temp2FAToken: MutableState<String>,
    private val step: MutableIntState
) : () -> Unit {
    override fun invoke() {
        // Codes shorter than five characters stop here with an error and no request. OtpCodeFilter
        // allows up to six digits, so five or six pass.
        if (otpCode.value.length < 5) {
            isError.value = true
            feedback.value = "کد تایید ۵ رقمی را وارد کنید."
            return
        }
        // isLoading is set before launching and cleared by verifyOtpCode once the response is
        // handled, so the button shows a spinner for the whole request.
        isLoading.value = true
        feedback.value = null
        scope.launch {
            verifyOtpCode(
                repository = repository,
                onAuthenticated = onAuthenticated,
                phone = phone,
                otpCode = otpCode,
                temp2FAToken = temp2FAToken,
                isError = isError,
                feedback = feedback,
                step = step,
                isLoading = isLoading
            )
        }
    }
}

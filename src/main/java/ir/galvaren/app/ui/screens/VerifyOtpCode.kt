/*
 * Sends the phone and code to the repository and maps the result onto the login flow's state. A
 * full sign-in calls onAuthenticated. A two-factor requirement stores the temporary token and
 * moves to step three. An error shows the repository's message. The loading flag is cleared after
 * whichever branch runs.
 */
package ir.galvaren.app.ui.screens

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import ir.galvaren.app.data.repository.ActionResult
import ir.galvaren.app.data.repository.GalvarenRepository
import ir.galvaren.app.data.repository.VerifyOtpOutcome

internal suspend fun verifyOtpCode(
    repository: GalvarenRepository,
    onAuthenticated: () -> Unit,
    phone: MutableState<String>,
    otpCode: MutableState<String>,
    temp2FAToken: MutableState<String>,
    isError: MutableState<Boolean>,
    feedback: MutableState<String?>,
    step: MutableIntState,
    isLoading: MutableState<Boolean>
) {
    when (val result = repository.verifySmsOtp(phone.value, otpCode.value)) {
        is ActionResult.Success -> when (val data = result.data) {
            is VerifyOtpOutcome.Authenticated -> onAuthenticated()

            // Moves on to the two-factor step
            is VerifyOtpOutcome.Requires2FA -> {
                temp2FAToken.value = data.tempToken
                // The phone is replaced with the one in the result, so later steps use that value.
                phone.value = data.phone
                isError.value = false
                feedback.value = data.message
                step.intValue = 3
            }
        }

        is ActionResult.Error -> {
            // On error, the step and the entered code are left as they were.
            isError.value = true
            feedback.value = result.message
        }
    }
    isLoading.value = false
}

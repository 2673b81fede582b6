/*
 * Handles the admin password step. A blank password is rejected on the spot. Otherwise it calls
 * verifyAdminPassword in a coroutine with the phone, the temporary 2FA token and the password. It
 * then either runs onAuthenticated or shows the returned error message. All state is read from and
 * written to the MutableState holders passed in.
 */
package ir.galvaren.app.ui.screens

import androidx.compose.runtime.MutableState
import ir.galvaren.app.data.repository.ActionResult
import ir.galvaren.app.data.repository.GalvarenRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class AdminLoginClick(
    private val scope: CoroutineScope,
    private val adminPassword: MutableState<String>,
    private val isError: MutableState<Boolean>,
    private val feedback: MutableState<String?>,
    private val isLoading: MutableState<Boolean>,
    private val repository: GalvarenRepository,
    private val onAuthenticated: () -> Unit,
    private val phone: MutableState<String>,
    private val temp2FAToken: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        if (adminPassword.value.isBlank()) {
            isError.value = true
            feedback.value = "رمز عبور امنیتی را وارد کنید."
            return
        }
        // isLoading is raised before the launch and cleared only after the result branch, so it
        // stays true for the whole request.
        isLoading.value = true
        // Clearing feedback hides any earlier message while the request runs.
        feedback.value = null
        scope.launch {
            when (
                val result = repository.verifyAdminPassword(
                    phone.value,
                    temp2FAToken.value,
                    adminPassword.value,
                )
            ) {
                is ActionResult.Success -> {
                    onAuthenticated()
                }
                is ActionResult.Error -> {
                    isError.value = true
                    feedback.value = result.message
                }
            }
            isLoading.value = false
        }
    }
}

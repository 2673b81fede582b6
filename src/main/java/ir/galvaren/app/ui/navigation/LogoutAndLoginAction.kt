/*
 * Closes the header menu, logs out only when a session is logged in, then opens the login route.
 */
package ir.galvaren.app.ui.navigation

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.navigation.NavHostController
import ir.galvaren.app.core.auth.SessionManager
import ir.galvaren.app.core.auth.UserSession

internal class LogoutAndLoginAction(
    private val sessionManager: SessionManager,
    private val navController: NavHostController,
    private val showHeaderMenu: MutableState<Boolean>,
    private val session: State<UserSession>,
) {
    operator fun invoke() {
        showHeaderMenu.value = false
        if (session.value.isLoggedIn) {
            sessionManager.logout()
        }
        navController.navigate("login") {
            // Popping up to 0 inclusive clears the whole back stack, so Back cannot reach screens
            // of the ended session.
            popUpTo(0) { inclusive = true }
        }
    }
}

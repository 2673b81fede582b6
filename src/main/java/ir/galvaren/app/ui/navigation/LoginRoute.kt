package ir.galvaren.app.ui.navigation

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import ir.galvaren.app.core.auth.SessionManager
import ir.galvaren.app.data.repository.GalvarenRepository
import ir.galvaren.app.ui.screens.LoginScreen
import kotlinx.coroutines.CoroutineScope

/**
 * The login screen. A sign-in or the guest path goes on to the roadmap, and login leaves the back
 * stack so Back does not return to it. [scope] is the host's; the screen uses its own.
 */
@Composable
fun LoginRoute(
    sessionManager: SessionManager,
    repository: GalvarenRepository,
    navController: NavHostController,
    @Suppress("UNUSED_PARAMETER") scope: CoroutineScope,
) {
    LoginScreen(sessionManager, repository, onAuthenticated = {
        navController.navigate("roadmap") {
            popUpTo("login") { inclusive = true }
        }
    })
}

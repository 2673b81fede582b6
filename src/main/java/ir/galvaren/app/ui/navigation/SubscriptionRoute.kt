package ir.galvaren.app.ui.navigation

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import ir.galvaren.app.core.auth.SessionManager
import ir.galvaren.app.data.repository.GalvarenRepository
import ir.galvaren.app.ui.screens.SubscriptionScreen

/** The "subscription" destination: back pops it, and buying or claiming logged out opens login. */
@Composable
fun SubscriptionRoute(
    repository: GalvarenRepository,
    sessionManager: SessionManager,
    navController: NavHostController,
) {
    SubscriptionScreen(
        repository = repository,
        sessionManager = sessionManager,
        onBack = { navController.popBackStack() },
        onNavigateToLogin = { navController.navigate("login") },
    )
}

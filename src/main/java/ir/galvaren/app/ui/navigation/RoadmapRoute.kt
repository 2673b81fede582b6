package ir.galvaren.app.ui.navigation

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import ir.galvaren.app.core.auth.SessionManager
import ir.galvaren.app.data.repository.GalvarenRepository
import ir.galvaren.app.ui.screens.RoadmapScreen

/** The roadmap tab: a node's lesson opens in the reader, a locked node offers the subscription. */
@Composable
fun RoadmapRoute(
    repository: GalvarenRepository,
    sessionManager: SessionManager,
    navController: NavHostController,
) {
    RoadmapScreen(
        repository = repository,
        sessionManager = sessionManager,
        onOpenLesson = { lessonId -> navController.navigate("lesson/$lessonId") },
        onOpenSubscription = { navController.navigate("subscription") },
    )
}

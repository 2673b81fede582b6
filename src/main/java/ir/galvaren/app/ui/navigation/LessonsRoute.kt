package ir.galvaren.app.ui.navigation

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import ir.galvaren.app.core.auth.SessionManager
import ir.galvaren.app.data.repository.GalvarenRepository
import ir.galvaren.app.ui.screens.LessonsScreen

/** The lessons hub; a lesson opens in the reader at "lesson/{id}". */
@Composable
fun LessonsRoute(
    repository: GalvarenRepository,
    sessionManager: SessionManager,
    navController: NavHostController,
) {
    LessonsScreen(repository, onOpenLesson = { id -> navController.navigate("lesson/$id") })
}

/*
 * Builds the app's navigation graph inside the scaffold's inner padding, mapping each route string
 * to its screen and handing each screen the shared repository, session manager, controller or
 * scope it uses. The caller supplies the start destination, so it must match one of the routes
 * registered here.
 */
package ir.galvaren.app.ui.navigation

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import ir.galvaren.app.core.auth.SessionManager
import ir.galvaren.app.data.repository.GalvarenRepository
import ir.galvaren.app.ui.screens.FonoAiScreen
import kotlinx.coroutines.CoroutineScope

internal class NavHostContent(
    private val navController: NavHostController,
    private val startDest: String,
    private val sessionManager: SessionManager,
    private val repository: GalvarenRepository,
    private val scope: CoroutineScope,
) {
    @Composable
    operator fun invoke(innerPadding: PaddingValues) {
        NavHost(
            navController = navController,
            startDestination = startDest,
            modifier = Modifier.padding(innerPadding),
        ) {
            // Only the login route receives the coroutine scope; the other routes get just the
            // repository, session manager or controller they take.
            composable("login") { LoginRoute(sessionManager, repository, navController, scope) }
            composable("roadmap") {
                RoadmapRoute(repository, sessionManager, navController)
            }
            composable("subscription") { SubscriptionRoute(repository, sessionManager, navController) }
            composable("lessons") {
                LessonsRoute(repository, sessionManager, navController)
            }
            // The lessonId path segment is a declared argument built from lessonIdArgument, so
            // navigating here needs a filled-in id, for example lesson/12.
            composable(
                route = "lesson/{lessonId}",
                arguments = listOf(navArgument("lessonId", lessonIdArgument)),
            ) {
                LessonRoute(repository, navController)
            }
            composable("leitner") { LeitnerRoute(repository) }
            composable("practice") { PracticeRoute(repository, sessionManager) }
            composable("fono_ai") { FonoAiScreen(repository) }
        }
    }
}

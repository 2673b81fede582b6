package ir.galvaren.app.ui.navigation

import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.navigation.NavArgumentBuilder
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import ir.galvaren.app.data.repository.GalvarenRepository
import ir.galvaren.app.ui.screens.LessonReaderScreen

/** The {lessonId} of "lesson/{lessonId}": a lesson id as a string. */
val lessonIdArgument: NavArgumentBuilder.() -> Unit = { type = NavType.StringType }

/**
 * The reader of the lesson this destination names; back returns to the screen that opened it.
 */
@Composable
fun LessonRoute(repository: GalvarenRepository, navController: NavHostController) {
    // Inside a NavHost destination the view-model store owner is the destination's own back-stack
    // entry, so the id stays that of this destination while another one is shown.
    val entry = LocalViewModelStoreOwner.current as NavBackStackEntry
    val lessonId = entry.arguments?.getString("lessonId").orEmpty()
    LessonReaderScreen(lessonId = lessonId, repository = repository, onBack = { navController.popBackStack() })
}

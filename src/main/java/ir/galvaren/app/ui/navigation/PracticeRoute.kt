package ir.galvaren.app.ui.navigation

import androidx.compose.runtime.Composable
import ir.galvaren.app.core.auth.SessionManager
import ir.galvaren.app.data.repository.GalvarenRepository
import ir.galvaren.app.ui.screens.PracticeHubScreen

/** Route "practice": the practice hub, which leads nowhere else. */
@Composable
fun PracticeRoute(repository: GalvarenRepository, sessionManager: SessionManager) {
    PracticeHubScreen(repository, sessionManager)
}

package ir.galvaren.app.ui.navigation

import androidx.compose.runtime.Composable
import ir.galvaren.app.data.repository.GalvarenRepository
import ir.galvaren.app.ui.screens.LeitnerScreen

/** The Leitner tab; the screen has no navigation of its own. */
@Composable
fun LeitnerRoute(repository: GalvarenRepository) {
    LeitnerScreen(repository)
}

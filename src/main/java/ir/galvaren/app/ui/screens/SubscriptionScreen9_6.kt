package ir.galvaren.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import ir.galvaren.app.core.auth.UserSession
import ir.galvaren.app.core.theme.PlayExtendedColors
import ir.galvaren.app.data.repository.GalvarenRepository
import ir.galvaren.app.ui.components.PlayTactileCard
import kotlinx.coroutines.CoroutineScope

// List item holding the free subscription card
internal class SubscriptionScreen9_6(
    private val play: PlayExtendedColors,
    private val isClaimingFree: MutableState<Boolean>,
    private val onNavigateToLogin: () -> Unit,
    private val scope: CoroutineScope,
    private val session: State<UserSession>,
    private val repository: GalvarenRepository,
    private val actionMessage: MutableState<String>
) {
    val content: @Composable LazyItemScope.() -> Unit = {
        PlayTactileCard(Modifier, 20.dp) {
            // The scope and repository pass through unchanged so the claim button can launch
            // claimFree. The card only forwards them, and the shared state holders let the result
            // message appear elsewhere on the screen.
            SubscriptionScreen9_6_1(
                play,
                isClaimingFree,
                onNavigateToLogin,
                scope,
                session,
                repository,
                actionMessage
            ).content(this)
        }
    }
}

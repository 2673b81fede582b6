package ir.galvaren.app.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import ir.galvaren.app.core.auth.UserSession
import ir.galvaren.app.data.repository.GalvarenRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Claims the free month, or sends a logged-out user to login
internal class SubscriptionScreen9_6_1_1_3(
    private val onNavigateToLogin: () -> Unit,
    private val scope: CoroutineScope,
    private val session: State<UserSession>,
    private val repository: GalvarenRepository,
    private val isClaimingFree: MutableState<Boolean>,
    private val actionMessage: MutableState<String>
) : Function0<Unit> {
    override fun invoke() {
        // Session is read at click time, so a login after composition is honoured.
        if (session.value.isLoggedIn) {
            // The claim runs in the supplied scope, so invoke returns at once and isClaimingFree
            // reports progress.
            scope.launch {
                claimFree(repository, isClaimingFree, actionMessage)
            }
            return
        }
        // Logged-out users never reach the repository.
        onNavigateToLogin()
    }
}

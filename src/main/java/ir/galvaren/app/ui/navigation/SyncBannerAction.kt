/*
 * Menu action that hides the header menu, shows the sync banner and launches a server sync through
 * SyncWithServerBlock.
 */
package ir.galvaren.app.ui.navigation

import androidx.compose.runtime.MutableState
import ir.galvaren.app.data.repository.GalvarenRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class SyncBannerAction(
    private val scope: CoroutineScope,
    private val showHeaderMenu: MutableState<Boolean>,
    private val showSyncBanner: MutableState<Boolean>,
    private val repository: GalvarenRepository,
) : () -> Unit {
    override fun invoke() {
        showHeaderMenu.value = false
        showSyncBanner.value = true
        // A fresh SyncWithServerBlock is built on every call and invoked inside the launched
        // coroutine.
        scope.launch { SyncWithServerBlock(repository)() }
    }
}

/*
 * Menu action that hides the header menu, opens the notifications sheet and then fetches important
 * notifications into the shared state in the background.
 */
package ir.galvaren.app.ui.navigation

import androidx.compose.runtime.MutableState
import ir.galvaren.app.data.repository.AppNotification
import ir.galvaren.app.data.repository.GalvarenRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ShowNotificationsAction(
    private val scope: CoroutineScope,
    private val showHeaderMenu: MutableState<Boolean>,
    private val showNotificationsSheet: MutableState<Boolean>,
    private val repository: GalvarenRepository,
    private val notifications: MutableState<List<AppNotification>>,
) : () -> Unit {
    override fun invoke() {
        showHeaderMenu.value = false
        showNotificationsSheet.value = true
        // The sheet opens immediately with whatever list was already loaded. It refreshes once the
        // launched fetch assigns the new value.
        scope.launch {
            loadImportantNotifications(repository, notifications)
        }
    }
}

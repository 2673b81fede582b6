/*
 * Fills the shared notifications state from the repository.
 */
package ir.galvaren.app.ui.navigation

import androidx.compose.runtime.MutableState
import ir.galvaren.app.data.repository.AppNotification
import ir.galvaren.app.data.repository.GalvarenRepository

internal suspend fun loadImportantNotifications(
    repository: GalvarenRepository,
    notifications: MutableState<List<AppNotification>>,
) {
    // The value is assigned only after the fetch returns, so an exception from the fetch leaves
    // the previous list unchanged.
    notifications.value = repository.fetchImportantNotifications()
}

/*
 * Function object that returns an AppNotification's id, widened to Any.
 */
package ir.galvaren.app.ui.navigation

import ir.galvaren.app.data.repository.AppNotification

internal object AppNotificationIdSelector : (AppNotification) -> Any {
    override fun invoke(it: AppNotification): Any {
        return it.id
    }
}

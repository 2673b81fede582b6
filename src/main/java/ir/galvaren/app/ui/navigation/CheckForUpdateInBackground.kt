/*
 * Suspends until AppUpdater.checkForUpdate returns, so callers must run it inside a coroutine.
 */
package ir.galvaren.app.ui.navigation

import ir.galvaren.app.data.update.AppUpdater

internal suspend fun checkForUpdateInBackground() {
    AppUpdater.checkForUpdate()
}

/*
 * Suspends until repository.syncNow finishes; any exception propagates to the caller.
 */
package ir.galvaren.app.ui.screens

import ir.galvaren.app.data.repository.GalvarenRepository

private suspend fun syncLessons(repository: GalvarenRepository) {
    repository.syncNow()
}

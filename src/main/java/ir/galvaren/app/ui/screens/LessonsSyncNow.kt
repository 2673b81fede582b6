/*
 * Suspending extension that forwards directly to the repository's syncNow and adds nothing else.
 */
package ir.galvaren.app.ui.screens

import ir.galvaren.app.data.repository.GalvarenRepository

private suspend fun GalvarenRepository.lessonsSyncNow() {
        syncNow()
}

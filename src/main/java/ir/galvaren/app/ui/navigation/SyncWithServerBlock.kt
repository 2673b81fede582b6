/*
 * A suspend function object that only delegates to repository.syncNow(), so it must be invoked
 * from a coroutine.
 */
package ir.galvaren.app.ui.navigation

import ir.galvaren.app.data.repository.GalvarenRepository

internal class SyncWithServerBlock(
    private val repository: GalvarenRepository,
) : suspend () -> Unit {
    override suspend operator fun invoke() {
        repository.syncNow()
    }
}

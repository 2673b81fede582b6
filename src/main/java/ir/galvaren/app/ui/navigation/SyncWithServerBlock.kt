package ir.galvaren.app.ui.navigation

import ir.galvaren.app.data.repository.GalvarenRepository
import kotlinx.coroutines.CoroutineScope

/**
 * Must run in a coroutine, and exceptions from syncNow reach the caller.
 */
internal class SyncWithServerBlock(
    private val repository: GalvarenRepository,
) : suspend CoroutineScope.() -> Unit {
    override suspend operator fun invoke(scope: CoroutineScope) {
        repository.syncNow()
    }
}

/*
 * Suspend function object that removes one Leitner word by passing the entity's word text to the
 * repository; the scope argument goes unused.
 */
package ir.galvaren.app.ui.screens

import ir.galvaren.app.data.local.UserWordEntity
import ir.galvaren.app.data.repository.GalvarenRepository
import kotlinx.coroutines.CoroutineScope

internal class DeleteLeitnerWord(
    private val repository: GalvarenRepository,
    private val item: UserWordEntity
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        repository.deleteLeitnerWord(item.word)
    }
}

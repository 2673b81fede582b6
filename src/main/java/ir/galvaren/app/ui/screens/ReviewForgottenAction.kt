/*
 * Click handler for a forgotten answer. It clears the revealed flag first, so the meaning hides at
 * once, then launches the repository review with false in the caller's scope.
 */
package ir.galvaren.app.ui.screens

import androidx.compose.runtime.MutableState
import ir.galvaren.app.data.local.UserWordEntity
import ir.galvaren.app.data.repository.GalvarenRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ReviewForgottenAction(
    private val scope: CoroutineScope,
    private val revealed: MutableState<Boolean>,
    private val repository: GalvarenRepository,
    private val activeCard: UserWordEntity,
) : () -> Unit {
    override fun invoke() {
        revealed.value = false
        scope.launch { repository.reviewLeitnerWord(activeCard, false) }
    }
}

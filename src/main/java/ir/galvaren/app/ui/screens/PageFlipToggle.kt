/*
 * Inverts the shared page-flipped flag, the same state that swipes set through DragEndHandler.
 */
package ir.galvaren.app.ui.screens

import androidx.compose.runtime.MutableState

internal class PageFlipToggle(
    private val pageFlipped: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        pageFlipped.value = !pageFlipped.value
    }
}

/*
 * At drag end, decides from the net swipe whether to show or hide the back side, then clears the
 * total.
 */
package ir.galvaren.app.ui.screens

import androidx.compose.runtime.MutableState
import kotlin.jvm.internal.Ref

internal class DragEndHandler(
    private val totalDrag: Ref.FloatRef,
    private val swipeThresholdPx: Float,
    private val pageFlipped: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // Only a net leftward drag beyond the threshold flips to the back. For example, threshold
        // 100 and total -150 flip it, while -80 does nothing.
        if (!pageFlipped.value && totalDrag.element < -swipeThresholdPx) {
            pageFlipped.value = true
        } else if (pageFlipped.value && totalDrag.element > swipeThresholdPx) {
            pageFlipped.value = false
        }
        // Zeroed here so that the next gesture starts from nothing.
        totalDrag.element = 0f
    }
}

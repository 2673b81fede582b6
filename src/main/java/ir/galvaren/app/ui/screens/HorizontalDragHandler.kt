/*
 * Pointer-input block that lets a horizontal swipe flip the page to its back side and back again.
 * It wires four callbacks around one shared drag total: start and cancel zero it, each move adds
 * to it, and end compares it with the threshold to update pageFlipped.
 */
package ir.galvaren.app.ui.screens

import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputScope
import kotlin.jvm.internal.Ref

internal class HorizontalDragHandler(
    private val currentPageTranslationFa: String,
    private val swipeThresholdPx: Float,
    private val pageFlipped: MutableState<Boolean>,
) : suspend (PointerInputScope) -> Unit {
    override suspend fun invoke(scope: PointerInputScope) {
        if (currentPageTranslationFa.isBlank()) return // no back side — nothing to flip to
        // A fresh total is created for each invocation of the block, and all four callbacks share
        // it.
        val totalDrag = Ref.FloatRef()
        scope.detectHorizontalDragGestures(
            onDragStart = DragStartReset(totalDrag),
            onDragEnd = DragEndHandler(totalDrag, swipeThresholdPx, pageFlipped),
            onDragCancel = DragResetHandler(totalDrag),
            onHorizontalDrag = DragAccumulator(totalDrag)
        )
    }
}

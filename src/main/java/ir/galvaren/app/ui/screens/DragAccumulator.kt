/*
 * Adds each horizontal drag delta to the shared running total, so leftward (negative) and
 * rightward movements cancel out before DragEndHandler reads it.
 */
package ir.galvaren.app.ui.screens

import androidx.compose.ui.input.pointer.PointerInputChange
import kotlin.jvm.internal.Ref

internal class DragAccumulator(
    private val totalDrag: Ref.FloatRef,
) : (PointerInputChange, Float) -> Unit {
    override fun invoke(change: PointerInputChange, delta: Float) {
        totalDrag.element += delta
    }
}

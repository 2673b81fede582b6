/*
 * Zeroes the shared drag total when a new drag begins and ignores the touch position.
 */
package ir.galvaren.app.ui.screens

import androidx.compose.ui.geometry.Offset
import kotlin.jvm.internal.Ref

internal class DragStartReset(
    private val totalDrag: Ref.FloatRef,
) : (Offset) -> Unit {
    override fun invoke(offset: Offset) {
        totalDrag.element = 0f
    }
}

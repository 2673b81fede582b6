/*
 * A cancelled drag discards its accumulated distance and leaves the flip state unchanged.
 */
package ir.galvaren.app.ui.screens

import kotlin.jvm.internal.Ref

internal class DragResetHandler(
    private val totalDrag: Ref.FloatRef,
) : () -> Unit {
    override fun invoke() {
        totalDrag.element = 0f
    }
}

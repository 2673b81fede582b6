/*
 * Applies one preset repeat count to the shared state.
 */
package ir.galvaren.app.ui.screens

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

/** کنشِ تنظیمِ تعدادِ تکرار. */
internal class ShadowingSetRepeatCountAction(
    private val count: Int,
    private val repeatCount: MutableIntState,
    private val loopSegment: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        repeatCount.intValue = count
        // Picking a fixed count turns continuous looping off, so the two settings don't both
        // apply.
        loopSegment.value = false
    }
}

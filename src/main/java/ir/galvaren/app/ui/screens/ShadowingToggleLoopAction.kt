/*
 * Flips the shared loop flag on each call. The repeat-count action turns it back off.
 */
package ir.galvaren.app.ui.screens

import androidx.compose.runtime.MutableState

/** کنشِ روشن/خاموشِ تکرارِ پیوستهٔ بخش. */
internal class ShadowingToggleLoopAction(
    private val loopSegment: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        loopSegment.value = !loopSegment.value
    }
}

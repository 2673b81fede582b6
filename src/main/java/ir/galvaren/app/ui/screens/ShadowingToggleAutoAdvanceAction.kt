/*
 * Flips the shared auto-advance flag on each call, unlike the change action, which sets a given
 * value.
 */
package ir.galvaren.app.ui.screens

import androidx.compose.runtime.MutableState

/** کنشِ روشن/خاموشِ پیشروی خودکار. */
private class ShadowingToggleAutoAdvanceAction(
    private val autoAdvance: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        autoAdvance.value = !autoAdvance.value
    }
}

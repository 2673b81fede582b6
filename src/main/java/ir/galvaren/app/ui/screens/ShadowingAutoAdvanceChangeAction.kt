package ir.galvaren.app.ui.screens

import androidx.compose.runtime.MutableState

/** کنشِ تغییرِ پیشروی خودکار با چرخاندنِ کلید. */
internal class ShadowingAutoAdvanceChangeAction(
    private val autoAdvance: MutableState<Boolean>
) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        // Sets the given value directly, so repeated events cannot flip it back.
        autoAdvance.value = enabled
    }
}

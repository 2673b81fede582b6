/*
 * Flips the shared flag on each call, so one button both opens and closes the panel.
 */
package ir.galvaren.app.ui.screens

import androidx.compose.runtime.MutableState

/** کنشِ نمایش/نهفتنِ پنلِ تنظیماتِ پخش. */
internal class ShadowingToggleSettingsAction(
    private val showSettings: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showSettings.value = !showSettings.value
    }
}

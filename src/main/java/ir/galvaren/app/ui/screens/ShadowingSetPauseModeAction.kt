/*
 * Writes a fixed key into the shared pause-mode state. Each selectable option uses its own
 * instance.
 */
package ir.galvaren.app.ui.screens

import androidx.compose.runtime.MutableState

/** کنشِ تنظیمِ حالتِ توقف. */
internal class ShadowingSetPauseModeAction(
    private val key: String,
    private val pauseMode: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        pauseMode.value = key
    }
}

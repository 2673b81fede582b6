/*
 * Click handler that flips showVideoCatalog between open and closed each time it runs.
 */
package ir.galvaren.app.ui.screens

import androidx.compose.runtime.MutableState

internal class ShadowingVideoToggle(
    private val showVideoCatalog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showVideoCatalog.value = !showVideoCatalog.value
    }
}

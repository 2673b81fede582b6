/*
 * Inverts the shared auto-follow flag on every call, so two calls restore it.
 */
package ir.galvaren.app.ui.screens

import androidx.compose.runtime.MutableState

internal class AutoFollowToggle(
    private val autoFollowText: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        autoFollowText.value = !autoFollowText.value
    }
}

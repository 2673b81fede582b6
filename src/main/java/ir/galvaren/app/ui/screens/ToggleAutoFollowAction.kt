/*
 * Flips the shared autoFollowText flag on each call; two calls restore the original value.
 */
package ir.galvaren.app.ui.screens

import androidx.compose.runtime.MutableState

internal class ToggleAutoFollowAction(
    private val autoFollowText: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        autoFollowText.value = !autoFollowText.value
    }
}

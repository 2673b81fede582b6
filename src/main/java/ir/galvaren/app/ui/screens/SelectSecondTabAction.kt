/*
 * Click handler that sets the shared selected tab index to 1.
 */
package ir.galvaren.app.ui.screens

import androidx.compose.runtime.MutableIntState

internal class SelectSecondTabAction(private val selectedTab: MutableIntState) : () -> Unit {
    override fun invoke() {
        selectedTab.intValue = 1
    }
}

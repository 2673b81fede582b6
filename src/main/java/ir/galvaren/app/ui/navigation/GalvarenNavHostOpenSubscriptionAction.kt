/*
 * A function object that closes the header menu before navigating to the subscription route, so
 * the menu is already hidden when the destination appears.
 */
package ir.galvaren.app.ui.navigation

import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController

private class GalvarenNavHostOpenSubscriptionAction(
    private val navController: NavHostController,
    private val showHeaderMenu: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showHeaderMenu.value = false
        navController.navigate("subscription")
    }
}

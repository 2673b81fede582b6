/*
 * Closes the header menu, then pushes the subscription route without popping anything, so Back
 * returns to the previous screen.
 */
package ir.galvaren.app.ui.navigation

import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController

internal class NavigateToSubscriptionAction(
    private val navController: NavHostController,
    private val showHeaderMenu: MutableState<Boolean>,
) {
    operator fun invoke() {
        showHeaderMenu.value = false
        navController.navigate("subscription")
    }
}

/*
 * Switches the NavHost to a bottom tab, popping back to "roadmap" while saving and restoring each
 * tab's back stack.
 */
package ir.galvaren.app.ui.navigation

import androidx.navigation.NavHostController

internal class TabNavigateAction(private val selected: Boolean, private val navController: NavHostController, private val tab: BottomTab) : Function0<Unit> {

        override fun invoke() {
                // Tapping the tab that is already selected does nothing.
                if (selected) return
                navController.navigate(tab.route) {
                    popUpTo("roadmap") { saveState = true }
                    launchSingleTop = true
                    restoreState = true
                }
        }
}

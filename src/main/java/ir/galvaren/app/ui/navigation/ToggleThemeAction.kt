/*
 * Closes the header menu first, then hands flipping the dark-theme setting to the session manager.
 */
package ir.galvaren.app.ui.navigation

import androidx.compose.runtime.MutableState
import ir.galvaren.app.core.auth.SessionManager

internal class ToggleThemeAction(
    private val sessionManager: SessionManager,
    private val showHeaderMenu: MutableState<Boolean>,
) {
    operator fun invoke() {
        showHeaderMenu.value = false
        sessionManager.toggleDarkTheme()
    }
}

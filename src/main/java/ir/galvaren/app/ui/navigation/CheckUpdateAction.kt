/*
 * Menu action that closes the header menu, opens the update dialog and starts an update check that
 * does not block the caller.
 */
package ir.galvaren.app.ui.navigation

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class CheckUpdateAction(
    private val scope: CoroutineScope,
    private val showHeaderMenu: MutableState<Boolean>,
    private val showUpdateDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showHeaderMenu.value = false
        showUpdateDialog.value = true
        // The dialog is already visible before the check completes, and the launched job is not
        // kept.
        scope.launch { checkForUpdateInBackground() }
    }
}

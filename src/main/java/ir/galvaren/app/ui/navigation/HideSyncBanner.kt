package ir.galvaren.app.ui.navigation

import androidx.compose.runtime.MutableState

/**
 * Click handler that hides the sync banner by setting its shared state to false.
 */
class HideSyncBanner(private val showSyncBanner: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        showSyncBanner.value = false
    }
}

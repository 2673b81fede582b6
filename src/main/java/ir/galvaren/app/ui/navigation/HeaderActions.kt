/*
 * Renders the header's trailing actions: a pill badge for the account's tier, then a menu button
 * with an alert badge and an icon that reflects sync progress. Every input is a Compose State
 * holder read through .value inside invoke, so any change to these values recomposes the header.
 * The class keeps no state of its own.
 */
package ir.galvaren.app.ui.navigation

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Menu
import androidx.compose.material.icons.rounded.Sync
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.unit.dp
import ir.galvaren.app.core.auth.UserSession
import ir.galvaren.app.core.theme.PlayExtendedColors
import ir.galvaren.app.data.repository.AppNotification
import ir.galvaren.app.data.sync.SyncUiState
import ir.galvaren.app.data.update.AppUpdateInfo
import ir.galvaren.app.ui.components.FarsifyPillBadge

class HeaderActions(
    private val play: PlayExtendedColors,
    private val session: State<UserSession>,
    private val updateInfo: State<AppUpdateInfo?>,
    private val pendingSyncCount: State<Int>,
    private val notifications: MutableState<List<AppNotification>>,
    private val showHeaderMenu: MutableState<Boolean>,
    private val syncState: State<SyncUiState>,
    private val spinAngle: State<Float>
) {
    @Composable
    operator fun invoke(rowScope: RowScope) {
        // Paid status is checked first, so a paid session shows PRO in the primary color even when
        // also logged in. A logged-in unpaid session shows its remaining tokens, for example 12
        // gives "12 توکن". Any other session gets the last label in the secondary color.
        FarsifyPillBadge(
            if (session.value.isPaid) {
                "PRO"
            } else if (session.value.isLoggedIn) {
                "${session.value.tokensRemaining} توکن"
            } else {
                "آفلاین"
            },
            if (session.value.isPaid) play.primaryAction else play.secondaryAction,
            modifier = Modifier.padding(end = 4.dp)
        )
        // Any one source is enough to set the alert. For example, 3 pending syncs with no update
        // and no notifications still sets it. A null updateInfo counts as no update.
        val hasMenuAlert = updateInfo.value?.hasUpdate == true ||
            pendingSyncCount.value > 0 ||
            notifications.value.isNotEmpty()
        Box(contentAlignment = Alignment.TopStart) {
            // remember keeps the same click handler instance across recompositions.
            IconButton(onClick = remember { ToggleHeaderMenu(showHeaderMenu) }) {
                BadgedBox(badge = MenuAlertBadge(hasMenuAlert, updateInfo)) {
                    // While syncing, the sync icon is rotated by spinAngle, so each change to the
                    // angle redraws it. Otherwise the menu icon is drawn unrotated.
                    Icon(
                        imageVector = if (syncState.value.isSyncing) Icons.Rounded.Sync else Icons.Rounded.Menu,
                        contentDescription = "منوی ابزارها",
                        modifier = if (syncState.value.isSyncing) Modifier.rotate(spinAngle.value) else Modifier
                    )
                }
            }
        }
    }
}

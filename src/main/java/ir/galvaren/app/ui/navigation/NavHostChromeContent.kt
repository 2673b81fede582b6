/*
 * Draws the app's top chrome: a top app bar, an optional sync-status banner that can be dismissed,
 * and a divider. When showChrome is false it draws nothing. State holders are passed in instead of
 * plain values, so each `.value` read inside invoke makes this UI recompose when that state
 * changes. The title and action slots hand the same sync, update and session states to TopBarTitle
 * and HeaderActions. HeaderActions is built first and then invoked with the app bar's row scope.
 * The banner shares showSyncBanner with its owner: it appears only while that flag is true and the
 * sync message is not blank, and its button clears the flag.
 */
package ir.galvaren.app.ui.navigation

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import ir.galvaren.app.core.auth.UserSession
import ir.galvaren.app.core.theme.PlayExtendedColors
import ir.galvaren.app.data.local.StudyStatsEntity
import ir.galvaren.app.data.repository.AppNotification
import ir.galvaren.app.data.sync.SyncUiState
import ir.galvaren.app.data.update.AppUpdateInfo

/**
 * The notifications, header-menu and banner flags are MutableState so that code below can write to
 * them; the other holders are only read here.
 */
internal class NavHostChromeContent(
        private val showChrome: Boolean,
        private val play: PlayExtendedColors,
        private val syncState: State<SyncUiState>,
        private val updateInfo: State<AppUpdateInfo?>,
        private val session: State<UserSession>,
        private val studyStats: State<StudyStatsEntity?>,
        private val pendingSyncCount: State<Int>,
        private val notifications: MutableState<List<AppNotification>>,
        private val showHeaderMenu: MutableState<Boolean>,
        private val spinAngle: State<Float>,
        private val showSyncBanner: MutableState<Boolean>,
) {

        @OptIn(ExperimentalMaterial3Api::class)
        @Composable
        operator fun invoke() {
                // Returning before anything is emitted hides the bar, banner and divider together.
                // showChrome is a plain val, so a change takes effect only through a new instance.
                if (!showChrome) return
                Column {
                        // The bar's container uses the theme background color instead of the
                        // default app bar color. The divider at the bottom draws the edge between
                        // the bar and the content.
                        TopAppBar(
                                title = {
                                        TopBarTitle(
                                                syncState,
                                                updateInfo,
                                                session,
                                                studyStats,
                                                play,
                                        )
                                },
                                actions = {
                                        HeaderActions(
                                                play,
                                                session,
                                                updateInfo,
                                                pendingSyncCount,
                                                notifications,
                                                showHeaderMenu,
                                                syncState,
                                                spinAngle,
                                        )(this)
                                },
                                colors =
                                        TopAppBarDefaults.topAppBarColors(
                                                containerColor = MaterialTheme.colorScheme.background,
                                        ),
                        )
                        // A null or blank message hides the banner even while showSyncBanner is
                        // true.
                        val banner = syncState.value.message
                        // Both conditions must hold. This class only ever sets the flag to false,
                        // so after the banner is dismissed it stays hidden until other code sets
                        // the flag back to true.
                        if (showSyncBanner.value && !banner.isNullOrBlank()) {
                                // The banner tint depends on the state: error color at alpha 0.14
                                // for errors, otherwise primary color at alpha 0.12. The text
                                // below uses the same choice at full strength.
                                val bg =
                                        if (syncState.value.isError()) {
                                                MaterialTheme.colorScheme.error.copy(alpha = 0.14f)
                                        } else {
                                                MaterialTheme.colorScheme.primary.copy(alpha = 0.12f)
                                        }
                                Row(
                                        modifier =
                                                Modifier.fillMaxWidth()
                                                        .background(bg)
                                                        .padding(
                                                                horizontal = 16.dp,
                                                                vertical = 6.dp,
                                                        ),
                                        horizontalArrangement = Arrangement.SpaceBetween,
                                        verticalAlignment = Alignment.CenterVertically,
                                ) {
                                        // weight(1f) gives the message all the width the button
                                        // doesn't need, so a long message wraps instead of pushing
                                        // the close button out of the row.
                                        Text(
                                                text = banner,
                                                modifier = Modifier.weight(1f),
                                                color =
                                                        if (syncState.value.isError()) {
                                                                MaterialTheme.colorScheme.error
                                                        } else {
                                                                MaterialTheme.colorScheme.primary
                                                        },
                                                style = MaterialTheme.typography.labelMedium,
                                        )
                                        // Dismissing only changes the shared flag; the sync
                                        // message itself is left unchanged.
                                        TextButton(onClick = {
                                                showSyncBanner.value = false
                                        }) { Text("بستن") }
                                }
                        }
                        // The divider is drawn whether or not the banner shows: a 2dp line in
                        // play.cardBorder.
                        HorizontalDivider(thickness = 2.dp, color = play.cardBorder)
                }
        }
}

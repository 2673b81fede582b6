package ir.galvaren.app.ui.navigation

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Badge
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import ir.galvaren.app.R
import ir.galvaren.app.core.auth.UserSession
import ir.galvaren.app.core.theme.PlayExtendedColors
import ir.galvaren.app.data.local.StudyStatsEntity
import ir.galvaren.app.data.sync.SyncUiState
import ir.galvaren.app.data.update.AppUpdateInfo

/** Opens the header menu, or closes it when it is open. */
internal class ToggleHeaderMenu(private val showHeaderMenu: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        showHeaderMenu.value = !showHeaderMenu.value
    }
}

/**
 * The menu icon's badge: nothing without an alert; an available update is marked in the primary
 * colour, other alerts (pending sync, notifications) in the error colour.
 */
internal fun MenuAlertBadge(hasMenuAlert: Boolean, updateInfo: State<AppUpdateInfo?>): @Composable BoxScope.() -> Unit = {
    if (hasMenuAlert) {
        Badge(
            containerColor = if (updateInfo.value?.hasUpdate == true) MaterialTheme.colorScheme.primary
            else MaterialTheme.colorScheme.error,
        )
    }
}

/** The app's name with today's streak and XP, or the sync in progress. */
@Composable
internal fun TopBarTitle(
    syncState: State<SyncUiState>,
    updateInfo: State<AppUpdateInfo?>,
    session: State<UserSession>,
    studyStats: State<StudyStatsEntity?>,
    play: PlayExtendedColors,
) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(stringResource(R.string.app_name), fontWeight = FontWeight.Black)
        Spacer(Modifier.size(10.dp))
        val stats = studyStats.value
        when {
            syncState.value.isSyncing -> Text(
                "در حال همگام‌سازی…",
                style = MaterialTheme.typography.labelMedium,
                color = play.secondaryAction,
            )
            stats != null -> Text(
                "🔥 ${stats.streakDays}   ${stats.xp} XP",
                style = MaterialTheme.typography.labelLarge,
                color = play.streakColor,
            )
        }
    }
}

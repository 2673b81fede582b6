/*
 * Draws the icon and label of the app-update button, reading the update state on each
 * recomposition so the label follows it.
 */
package ir.galvaren.app.ui.navigation

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.SystemUpdate
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import ir.galvaren.app.core.theme.PlayExtendedColors
import ir.galvaren.app.data.update.AppUpdateInfo

internal class PlayUpdateButtonContent(
    private val play: PlayExtendedColors,
    private val updateInfo: State<AppUpdateInfo?>,
) {
    @Composable
    operator fun RowScope.invoke() {
        Icon(
            imageVector = Icons.Rounded.SystemUpdate,
            contentDescription = null,
            modifier = Modifier.size(20.dp),
            tint = play.primaryAction,
        )
        // Reading the state here recomposes the label when update info changes; null info or a
        // false hasUpdate shows the check-for-update text, and only a true hasUpdate adds
        // latestVersion in parentheses.
        val info = updateInfo.value
        val label =
            if (info?.hasUpdate == true) "بروزرسانی جدید (${info.latestVersion})"
            else "بررسی بروزرسانی برنامه"
        Text(
            text = label,
            fontWeight = FontWeight.Bold,
        )
    }
}

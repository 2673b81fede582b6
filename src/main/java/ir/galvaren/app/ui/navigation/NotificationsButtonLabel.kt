/*
 * Composable button content for the notifications entry. It shows an icon tinted with the theme's
 * streak color and a bold label that appends how many notifications are currently loaded.
 */
package ir.galvaren.app.ui.navigation

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Notifications
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import ir.galvaren.app.core.theme.PlayExtendedColors
import ir.galvaren.app.data.repository.AppNotification

@Composable
internal fun RowScope.NotificationsButtonLabel(
    play: PlayExtendedColors,
    notifications: MutableState<List<AppNotification>>,
) {
    // The null contentDescription makes the icon decorative, and the text label carries the
    // meaning.
    Icon(Icons.Rounded.Notifications, contentDescription = null, modifier = Modifier.size(20.dp), tint = play.streakColor)
    // Reading notifications.value here makes the label recompose when the list changes. An empty
    // list gives no suffix, and three items give " (3)".
    val countSuffix = if (notifications.value.isNotEmpty()) " (${notifications.value.size})" else ""
    Text("\u0627\u0639\u0644\u0627\u0646\u200c\u0647\u0627\u06cc \u0645\u0647\u0645$countSuffix", fontWeight = FontWeight.Bold)
}

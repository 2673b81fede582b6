/*
 * Draws the account card row, with a mascot whose mood reflects the session, a name-and-phone text
 * column and a status pill badge. Every part reads session.value, so the row recomposes whenever
 * the observed UserSession changes. Each part falls back to fixed guest text when the user is not
 * logged in.
 */
package ir.galvaren.app.ui.navigation

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import ir.galvaren.app.core.auth.UserSession
import ir.galvaren.app.core.theme.PlayExtendedColors
import ir.galvaren.app.ui.components.FarsifyPillBadge
import ir.galvaren.app.ui.components.MascotMood
import ir.galvaren.app.ui.components.PlayMascotCanvas

@Composable
internal fun ColumnScope.GalvarenNavHostAccountCardContent(
    play: PlayExtendedColors,
    session: State<UserSession>,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 14.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // Mood checks isPaid before isLoggedIn, so a paid session shows COOL whatever isLoggedIn
        // says. Only a session that is neither paid nor logged in gets OFFLINE.
        PlayMascotCanvas(
            mood = when {
                session.value.isPaid -> MascotMood.COOL
                session.value.isLoggedIn -> MascotMood.HAPPY
                else -> MascotMood.OFFLINE
            },
            modifier = Modifier.size(54.dp)
        )
        // Weight 1f gives this column all the width left after the 54dp mascot and the badge,
        // which keeps the badge at the row end.
        Column(Modifier.weight(1f)) {
            Text(
                text = if (session.value.isLoggedIn) session.value.displayName else "حالت مهمان (آفلاین)",
                color = MaterialTheme.colorScheme.onSurface,
                fontWeight = FontWeight.Black,
                style = MaterialTheme.typography.titleMedium
            )
            Text(
                text = if (session.value.isLoggedIn) session.value.phone else "برای هم‌گام‌سازی پیشرفت وارد شوید",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium
            )
        }
        // The badge uses the same precedence as the mood. Paid shows PRO, a logged-in session
        // shows the token count (for example 3 followed by the token label), and otherwise the
        // offline label shows. Only PRO uses primaryAction.
        FarsifyPillBadge(
            text = if (session.value.isPaid) "PRO" else if (session.value.isLoggedIn) "${session.value.tokensRemaining} توکن" else "آفلاین",
            color = if (session.value.isPaid) play.primaryAction else play.secondaryAction
        )
    }
}

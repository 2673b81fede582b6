/*
 * Fills a caller-supplied row with a premium icon and a label. Paid sessions see their
 * subscription tier in upper case, and all other sessions see an upgrade prompt.
 */
package ir.galvaren.app.ui.navigation

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.WorkspacePremium
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import ir.galvaren.app.core.auth.UserSession

@Composable
internal fun RowScope.GalvarenNavHostSubscriptionButtonContent(session: State<UserSession>) {
    Icon(
        Icons.Rounded.WorkspacePremium,
        contentDescription = null,
        modifier = Modifier.size(20.dp)
    )
    // Kotlin's uppercase() is locale-invariant, so a tier of gold shows as GOLD whatever the
    // device locale is.
    Text(
        if (session.value.isPaid) "اشتراک فعال (${session.value.subscriptionTier.uppercase()})" else "اشتراک‌ها و ارتقای پلن",
        fontWeight = FontWeight.Black
    )
}

/*
 * Composable button content for the sync entry. It shows an icon tinted with the theme's secondary
 * action color and a bold label that appends the pending sync count.
 */
package ir.galvaren.app.ui.navigation

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Sync
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import ir.galvaren.app.core.theme.PlayExtendedColors

@Composable
internal fun RowScope.SyncButtonLabel(
    play: PlayExtendedColors,
    pendingSyncCount: State<Int>,
) {
    Icon(Icons.Rounded.Sync, contentDescription = null, modifier = Modifier.size(20.dp), tint = play.secondaryAction)
    // Zero or negative counts add no suffix. A count of 5 appends "5" plus fixed text in
    // parentheses. Reading the state here makes the label recompose whenever the count changes.
    val pendingSuffix = if (pendingSyncCount.value > 0) " (${pendingSyncCount.value} \u062f\u0631 \u0635\u0641)" else ""
    Text("\u0647\u0645\u06af\u0627\u0645\u200c\u0633\u0627\u0632\u06cc \u0628\u0627 \u0633\u0627\u06cc\u062a$pendingSuffix", fontWeight = FontWeight.Bold)
}

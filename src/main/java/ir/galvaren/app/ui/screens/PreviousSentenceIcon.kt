/*
 * Supplies a row-scoped slot holding only a 20dp skip-previous icon, with no text beside it.
 */
package ir.galvaren.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.SkipPrevious
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * With no Text in the slot, the icon's own contentDescription is the only label that accessibility
 * services can announce.
 */
internal val PreviousSentenceIcon: @Composable RowScope.() -> Unit = {
    Icon(
        Icons.Rounded.SkipPrevious,
        contentDescription = "\u062c\u0645\u0644\u0647 \u0642\u0628\u0644\u06cc",
        modifier = Modifier.size(20.dp)
    )
}

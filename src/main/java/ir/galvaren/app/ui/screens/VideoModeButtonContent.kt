/*
 * Supplies a row-scoped button content slot: a decorative 15dp on-demand-video icon, then a bold
 * label in the theme's labelLarge style.
 */
package ir.galvaren.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.OndemandVideo
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * maxLines = 1 stops a long label from wrapping onto a second line, and the style is read from
 * MaterialTheme during composition, so it follows the theme around it.
 */
internal val VideoModeButtonContent: @Composable RowScope.() -> Unit = {
    Icon(Icons.Rounded.OndemandVideo, contentDescription = null, modifier = Modifier.size(15.dp))
    Text(
        "\u067e\u062e\u0634 \u0648\u06cc\u062f\u06cc\u0648",
        fontWeight = FontWeight.Bold,
        maxLines = 1,
        style = MaterialTheme.typography.labelLarge
    )
}

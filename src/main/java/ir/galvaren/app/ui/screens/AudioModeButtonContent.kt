package ir.galvaren.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.VolumeUp
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * The AutoMirrored icon flips under a right-to-left layout direction, unlike the other icons here.
 * Sizing and the single-line rule match VideoModeButtonContent.
 */
internal val AudioModeButtonContent: @Composable RowScope.() -> Unit = {
    Icon(Icons.AutoMirrored.Rounded.VolumeUp, contentDescription = null, modifier = Modifier.size(15.dp))
    Text(
        "\u062d\u0627\u0644\u062a \u0635\u0648\u062a\u06cc",
        fontWeight = FontWeight.Bold,
        maxLines = 1,
        style = MaterialTheme.typography.labelLarge
    )
}

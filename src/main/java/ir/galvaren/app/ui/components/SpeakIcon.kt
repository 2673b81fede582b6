/*
 * Draws a 20dp speaker icon tinted with the caller's accent colour.
 */
package ir.galvaren.app.ui.components

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.VolumeUp
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

@Composable
internal fun SpeakIcon(accent: Color) {
    // The auto-mirrored icon flips in right-to-left layouts, and its Persian content description
    // gives screen readers a label.
    Icon(Icons.AutoMirrored.Rounded.VolumeUp, "تلفظ", Modifier.size(20.dp), tint = accent)
}

/*
 * Draws the speaker icon, tinted with the theme's secondary action color and given a content
 * description for screen readers; the auto-mirrored icon flips in right-to-left layouts.
 */
package ir.galvaren.app.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.VolumeUp
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import ir.galvaren.app.core.theme.PlayExtendedColors

@Composable
internal fun SpeakIcon(play: PlayExtendedColors) {
    Icon(Icons.AutoMirrored.Rounded.VolumeUp, contentDescription = "تلفظ", tint = play.secondaryAction)
}

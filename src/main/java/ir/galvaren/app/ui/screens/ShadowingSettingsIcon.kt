/*
 * Supplies an icon-only 18dp settings glyph for a button slot and leaves the RowScope unused; with
 * no visible text, the contentDescription is the control's only accessible name.
 */
package ir.galvaren.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Settings
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal val ShadowingSettingsIcon: @Composable (RowScope) -> Unit = { _ -> Icon(Icons.Rounded.Settings, contentDescription = "تنظیمات", modifier = Modifier.size(18.dp)) }

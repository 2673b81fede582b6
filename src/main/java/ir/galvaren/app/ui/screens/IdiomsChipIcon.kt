/*
 * Draws the rounded AutoAwesome icon at 16 dp with a null content description, so screen readers
 * treat it as decorative.
 */
package ir.galvaren.app.ui.screens

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.AutoAwesome
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable internal fun IdiomsChipIcon() { Icon(Icons.Rounded.AutoAwesome, null, Modifier.size(16.dp)) }

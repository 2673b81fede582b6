/*
 * Supplies button-row content that puts an 18dp play icon before a bold label.
 */
package ir.galvaren.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * The icon's null contentDescription makes it decorative, so the label alone names the button. The
 * RowScope argument is ignored, so the calling row handles the layout.
 */
internal val ReplayRecordingButtonContent: @Composable (RowScope) -> Unit = { _ ->
                            Icon(Icons.Rounded.PlayArrow, null, modifier = Modifier.size(18.dp))
                            Text("شنیدن صدای من", fontWeight = FontWeight.Bold)
                        }

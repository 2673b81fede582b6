/*
 * Supplies button-row content for the normal-speed choice: a decorative 16dp icon followed by a
 * one-line labelLarge label.
 */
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
 * The null contentDescription lets accessibility services skip the icon and read only the label.
 * maxLines = 1 keeps the label from wrapping in a narrow row. Its Black weight differs from the
 * Bold used by SlowSpeedButtonContent.
 */
internal val NormalSpeedButtonContent: @Composable (RowScope) -> Unit = { _ ->
                                            Icon(
                                                Icons.AutoMirrored.Rounded.VolumeUp,
                                                null,
                                                modifier = Modifier.size(16.dp)
                                            )
                                            Text("عادی 1.0x", style = MaterialTheme.typography.labelLarge, fontWeight = FontWeight.Black, maxLines = 1)
                                        }

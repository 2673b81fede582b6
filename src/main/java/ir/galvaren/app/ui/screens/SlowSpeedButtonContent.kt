/*
 * Supplies button-row content for the slow-speed choice, laid out like NormalSpeedButtonContent
 * with a different icon and Bold rather than Black weight.
 */
package ir.galvaren.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Speed
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * This lambda only draws the 0.55x figure as text and sets no playback rate itself. maxLines = 1
 * stops the label from wrapping beside the decorative 16dp icon.
 */
internal val SlowSpeedButtonContent: @Composable (RowScope) -> Unit = { _ ->
                                            Icon(
                                                Icons.Rounded.Speed,
                                                null,
                                                modifier = Modifier.size(16.dp)
                                            )
                                            Text("آهسته 0.55x", style = MaterialTheme.typography.labelLarge, fontWeight = FontWeight.Bold, maxLines = 1)
                                        }

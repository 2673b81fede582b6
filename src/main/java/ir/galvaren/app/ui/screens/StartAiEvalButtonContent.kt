/*
 * Supplies button-row content: an 18dp decorative icon followed by a label in Black weight.
 */
package ir.galvaren.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.AutoAwesome
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * With a null contentDescription, accessibility services skip the icon, so the label text alone
 * names the button.
 */
internal val StartAiEvalButtonContent: @Composable (RowScope) -> Unit = { _ ->
                        Icon(Icons.Rounded.AutoAwesome, null, modifier = Modifier.size(18.dp))
                        Text("شروع ارزیابی هوشمند", fontWeight = FontWeight.Black)
                    }

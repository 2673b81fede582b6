/*
 * Supplies labelled translate-button content: a 16dp decorative icon followed by bold labelLarge
 * text.
 */
package ir.galvaren.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Translate
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * This uses the same Translate glyph as the icon-only HintToggleIcon. Here, though, the icon is
 * decorative (null contentDescription), and the visible label names the button. The RowScope
 * argument is ignored.
 */
internal val TranslateButtonContent: @Composable (RowScope) -> Unit = { _ ->
                            Icon(Icons.Rounded.Translate, null, modifier = Modifier.size(16.dp))
                            Text("ترجمه", style = MaterialTheme.typography.labelLarge, fontWeight = FontWeight.Bold)
                        }

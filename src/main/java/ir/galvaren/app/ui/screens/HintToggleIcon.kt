package ir.galvaren.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Translate
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Icon-only, so contentDescription is its only accessible name. It differs from the text shown
 * with this icon in TranslateButtonContent.
 */
internal val HintToggleIcon: @Composable (RowScope) -> Unit = { _ ->
                    Icon(Icons.Rounded.Translate, contentDescription = "راهنمای فارسی", modifier = Modifier.size(18.dp))
                }

/*
 * Supplies icon-only content for a button slot and ignores its RowScope argument; because no text
 * goes with the 20dp icon, its contentDescription is the control's only accessible name.
 */
package ir.galvaren.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.SkipNext
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal val NextSentenceIcon: @Composable (RowScope) -> Unit = { _ -> Icon(Icons.Rounded.SkipNext, contentDescription = "جمله بعدی", modifier = Modifier.size(20.dp)) }

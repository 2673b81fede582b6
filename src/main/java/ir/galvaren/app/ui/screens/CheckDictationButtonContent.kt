/*
 * Supplies a row-scoped button content slot: a decorative 18dp check-circle icon, then a text
 * label in black font weight.
 */
package ir.galvaren.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.CheckCircle
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * The icon has no content description, so the Text is the only label announced, and no maxLines is
 * set here, so a long label can wrap.
 */
internal val CheckDictationButtonContent: @Composable RowScope.() -> Unit = {
    Icon(Icons.Rounded.CheckCircle, contentDescription = null, modifier = Modifier.size(18.dp))
    Text(
        "\u0628\u0631\u0631\u0633\u06cc \u062f\u0642\u06cc\u0642 \u062f\u06cc\u06a9\u062a\u0647",
        fontWeight = FontWeight.Black
    )
}

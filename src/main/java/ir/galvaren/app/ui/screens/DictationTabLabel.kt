/*
 * Gives a tab a text-only row label in black font weight, with no icon and no maxLines limit.
 */
package ir.galvaren.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

internal val DictationTabLabel: @Composable RowScope.() -> Unit = {
    Text(
        "\u0627\u0633\u062a\u0648\u062f\u06cc\u0648 \u062f\u06cc\u06a9\u062a\u0647",
        fontWeight = FontWeight.Black
    )
}

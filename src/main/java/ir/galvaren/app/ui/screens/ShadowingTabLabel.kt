/*
 * Supplies a text-only row-scoped tab label in black font weight, built the same way as
 * DictationTabLabel but with different text.
 */
package ir.galvaren.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

internal val ShadowingTabLabel: @Composable RowScope.() -> Unit = {
    Text(
        "\u0627\u0633\u062a\u0648\u062f\u06cc\u0648 \u0634\u062f\u0648\u0626\u06cc\u0646\u06af",
        fontWeight = FontWeight.Black
    )
}

/*
 * Composable label for a word-bank chip that shows the token's text. When isUsed is set the text
 * uses the play palette's disabled color, and otherwise the theme's onSurface color.
 */
package ir.galvaren.app.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import ir.galvaren.app.core.theme.PlayExtendedColors

internal class WordBankChipLabel(
    private val token: Pair<Int, String>,
    private val isUsed: Boolean,
    private val play: PlayExtendedColors,
) {
    @Composable
    operator fun invoke() {
        // The Int half of the token is not displayed.
        Text(
            text = token.second,
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp),
            color = if (isUsed) play.disabledText else MaterialTheme.colorScheme.onSurface,
            style = MaterialTheme.typography.labelLarge,
        )
    }
}

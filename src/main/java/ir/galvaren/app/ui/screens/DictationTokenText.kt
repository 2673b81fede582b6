/*
 * Composable callable that shows only the text part of an index-text token. It uses labelLarge,
 * the secondaryAction colour and fixed padding, and ignores the index. It holds the token and
 * colours, so it can be passed as ready-made content.
 */
package ir.galvaren.app.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import ir.galvaren.app.core.theme.PlayExtendedColors

internal class DictationTokenText(
    private val token: kotlin.Pair<Int, String>,
    private val play: PlayExtendedColors
) {
    @Composable
    operator fun invoke() {
        Text(
            text = token.second,
            style = MaterialTheme.typography.labelLarge,
            color = play.secondaryAction,
            modifier = Modifier.padding(horizontal = 10.dp, vertical = 6.dp)
        )
    }
}

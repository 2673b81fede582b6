/*
 * Renders the answer area of word-bank mode: a hint line while nothing is selected, otherwise the
 * selected tokens as chips wrapped across rows in selection order. Each chip's click goes to a
 * DictationTokenRemoval built for that token, and its text is drawn by DictationTokenText. Because
 * the list is snapshot state, changes to it recompose this content.
 */
package ir.galvaren.app.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp

import ir.galvaren.app.core.theme.PlayExtendedColors

internal class WordBankFlowContent(
    private val selectedWordBank: SnapshotStateList<Pair<Int, String>>,
    private val play: PlayExtendedColors,
) {
    @OptIn(ExperimentalLayoutApi::class)
    @Composable
    operator fun invoke() {
        // Reading the snapshot list here subscribes this composable, so it switches between the
        // hint and the chips on the recomposition after the list becomes empty or non-empty.
        if (selectedWordBank.isEmpty()) {
            Text(
                text = "کلمات زیر را به ترتیب صحیح لمس کنید...",
                modifier = Modifier.padding(all = 14.dp),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium,
            )
        } else {
            // A maxItemsInEachRow of Int.MAX_VALUE leaves row breaks to the available width alone.
            FlowRow(
                modifier = Modifier.padding(all = 10.dp),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalArrangement = Arrangement.spacedBy(6.dp),
                maxItemsInEachRow = Int.MAX_VALUE,
            ) {
                for (token in selectedWordBank) {
                    val cornerRadius = 10.dp
                    val containerColor = play.selectedBg
                    val border = BorderStroke(1.5.dp, play.selectedBorder)
                    // The clip uses the same 10dp rounding as the Surface shape, so the
                    // clickable's ripple stays inside the rounded corners.
                    val clip = Modifier.clip(RoundedCornerShape(10.dp))
                    // Keyed on token so the handler is rebuilt when this slot holds a different
                    // pair. remove drops the first equal pair, and the Int half keeps two chips
                    // with the same text apart.
                    val onClick: () -> Unit =
                        remember(token) { DictationTokenRemoval(selectedWordBank, token) }
                    Surface(
                        modifier = clip.clickable(onClick = onClick),
                        shape = RoundedCornerShape(cornerRadius),
                        color = containerColor,
                        border = border,
                        content = { DictationTokenText(token, play)() },
                    )
                }
            }
        }
    }
}

/*
 * Draws the tappedWord string as a small muted label. It is a composable function object, so it
 * can be handed to any slot that takes composable content.
 */
package ir.galvaren.app.ui.components

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class RoadmapTargetVocabSheetTappedWordContent(
    private val activeTheme: RoadmapVocabThemePalette,
    private val tappedWord: String
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
                        // SemiBold at 11sp in the palette's muted color, with 3dp vertical padding
                        // against the 2dp used by the cleanPosEn label.
                        Text(
                            text = tappedWord,
                            modifier = Modifier.padding(horizontal = 7.dp, vertical = 3.dp),
                            color = activeTheme.muted,
                            fontSize = 11.sp,
                            fontWeight = FontWeight.SemiBold
                        )
    }
}

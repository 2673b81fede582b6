/*
 * Renders a vocab item's English example sentence in the active theme's heading color.
 */
package ir.galvaren.app.ui.components

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

@Composable
internal fun VocabExampleText(
    vocab: RoadmapTargetVocabItem,
    activeTheme: RoadmapVocabThemePalette
) {
    // Bold 14sp, one step above the 13sp medium meaning text.
    Text(
        text = vocab.exampleEn,
        color = activeTheme.heading,
        fontSize = 14.sp,
        fontWeight = FontWeight.Bold,
    )
}

/*
 * Renders a vocab item's English meaning in the active theme's body text color.
 */
package ir.galvaren.app.ui.components

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

@Composable
internal fun VocabMeaningText(
    vocab: RoadmapTargetVocabItem,
    activeTheme: RoadmapVocabThemePalette
) {
    // Smaller and lighter than the bold 14sp example text.
    Text(
        text = vocab.meaningEn,
        color = activeTheme.text,
        fontSize = 13.sp,
        fontWeight = FontWeight.Medium,
    )
}

/*
 * Draws one theme entry: a small circle filled with the palette's swatch color and ringed in its
 * accent, followed by the palette label. The circle takes its colors from the palette being shown.
 * The label color comes from activeTheme instead, so the text of every entry follows the currently
 * active theme rather than its own palette.
 */
package ir.galvaren.app.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class RoadmapTargetVocabSheetThemeSwatchContent(
    private val palette: RoadmapVocabThemePalette,
    private val isSelected: Boolean,
    private val activeTheme: RoadmapVocabThemePalette
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
                        // Content is centred both ways inside 8dp horizontal and 9dp vertical
                        // padding, which keeps the row compact.
                        Row(
                            modifier = Modifier.padding(horizontal = 8.dp, vertical = 9.dp),
                            horizontalArrangement = Arrangement.Center,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // Color dot with accent ring
                            Surface(
                                modifier = Modifier.size(13.dp),
                                shape = CircleShape,
                                color = palette.swatch,
                                border = BorderStroke(
                                    1.5.dp, palette.accent
                                )
                            ) {}
                            Spacer(Modifier.width(6.dp))
                            // The selected entry is set apart only by a heavier weight, Black
                            // instead of Bold; the size and colour are the same for every entry.
                            Text(
                                text = palette.label,
                                fontSize = 11.sp,
                                fontWeight = if (isSelected) FontWeight.Black else FontWeight.Bold,
                                color = activeTheme.heading
                            )
                        }
    }
}

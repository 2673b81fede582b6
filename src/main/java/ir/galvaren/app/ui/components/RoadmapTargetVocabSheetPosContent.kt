/*
 * Renders the cleanPosEn string as a compact label. It is a composable function object, so an
 * instance can be passed wherever a composable content lambda is expected.
 */
package ir.galvaren.app.ui.components

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class RoadmapTargetVocabSheetPosContent(
    private val activeTheme: RoadmapVocabThemePalette,
    private val cleanPosEn: String
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
                    // The string is shown as given: bold, 11sp, in the palette's ukAccent color,
                    // with 7dp horizontal and 2dp vertical padding.
                    Text(
                        cleanPosEn,
                        modifier = Modifier.padding(horizontal = 7.dp, vertical = 2.dp),
                        fontSize = 11.sp,
                        fontWeight = FontWeight.Bold,
                        color = activeTheme.ukAccent
                    )
    }
}

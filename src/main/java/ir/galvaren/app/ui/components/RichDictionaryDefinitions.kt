/*
 * Draws a vertical stack of definition cards from a list the caller supplies, and writes a card's
 * definition text into a shared MutableState when that card is tapped. The caller owns both the
 * list and the state, so filtering and reacting to the selection happen elsewhere. This composable
 * only reads the list and writes the state. Optional metadata labels appear only when non-blank,
 * and dividers separate cards without trailing the last one.
 */
package ir.galvaren.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ir.galvaren.app.core.theme.FarsifyAmber
import ir.galvaren.app.core.theme.FarsifyAzure
import ir.galvaren.app.core.theme.FarsifyEmerald
import ir.galvaren.app.data.local.DictEnglishDef

/**
 * Renders all (or a filtered subset of) dictionary definitions for a given result.
 * Each definition shows: source badge · pos · level · grammar · definition text · example.
 * Tapping a definition sets it as the selected meaning.
 */
@Composable
internal fun RichDictionaryDefinitions(
    visibleDefs: List<DictEnglishDef>,
    customSelectedMeaning: MutableState<String>,
) {
    // The index i is used only to decide whether a divider follows the card; an empty list draws
    // nothing at all.
    visibleDefs.forEachIndexed { i, def ->
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(8.dp))
                .clickable { customSelectedMeaning.value = def.def }
                .padding(vertical = 4.dp),
            verticalArrangement = Arrangement.spacedBy(3.dp),
        ) {
            // In the header row the source badge is always shown, even when source is blank, while
            // pos, level and grammar are each skipped when empty or whitespace-only.
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
                // Clip comes before background so the tinted fill takes the rounded 5dp shape, and
                // padding after both keeps the tint behind the inner spacing.
                Text(
                    def.source,
                    color = FarsifyAzure,
                    fontSize = 11.sp,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier
                        .clip(RoundedCornerShape(5.dp))
                        .background(FarsifyAzure.copy(alpha = .12f))
                        .padding(horizontal = 5.dp, vertical = 1.dp),
                )
                if (def.pos.isNotBlank()) {
                    Text(
                        def.pos,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        fontSize = 11.sp,
                    )
                }
                if (def.level.isNotBlank()) {
                    Text(
                        def.level,
                        color = FarsifyEmerald,
                        fontSize = 11.sp,
                        fontWeight = FontWeight.Bold,
                    )
                }
                if (def.grammar.isNotBlank()) {
                    Text(
                        def.grammar,
                        color = FarsifyAmber,
                        fontSize = 11.sp,
                    )
                }
            }
            // This is the same def value that a tap on the card stores as the selected meaning.
            Text(
                def.def,
                color = MaterialTheme.colorScheme.onSurface,
                fontSize = 13.sp,
            )
            // Only the first example is shown, wrapped in curly quotes; a definition with no
            // examples gets no example line.
            def.examples.firstOrNull()?.let { firstExample ->
                Text(
                    "“$firstExample”",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontSize = 12.sp,
                    fontStyle = FontStyle.Italic,
                )
            }
        }
        // For example, with three definitions lastIndex is 2, so dividers follow items 0 and 1 but
        // not item 2.
        if (i < visibleDefs.lastIndex) {
            HorizontalDivider(color = MaterialTheme.colorScheme.outline.copy(alpha = 0.4f))
        }
    }
}

/*
 * Renders one idiom card for a lazy list index, with the list, the saved set and the callbacks
 * fixed at construction. Each call picks the item and derives an accent colour and a saved flag
 * from it. It then draws a full-width card bordered in that accent and hands the body to
 * IdiomCardContent, passing the callbacks through unchanged.
 */
package ir.galvaren.app.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import ir.galvaren.app.core.theme.FarsifyAzure
import ir.galvaren.app.core.theme.FarsifyViolet
import ir.galvaren.app.data.local.LessonSpottedIdiom
import java.util.Locale

internal class IdiomItemContent(
    private val items: List<LessonSpottedIdiom>,
    private val savedPhrases: Set<String>,
    private val onSpeak: (String) -> Unit,
    private val onOpenInDictionary: (LessonSpottedIdiom) -> Unit,
    private val onSaveToLeitner: (LessonSpottedIdiom) -> Unit,
) {
    /**
     * A plain composable member rather than an override of a @Composable function type, which the
     * Compose compiler does not carry through to the runtime call (AbstractMethodError).
     */
    @Composable
    operator fun invoke(
        itemScope: LazyItemScope,
        index: Int,
    ) {
        // Indexes the list directly, so the index must be within items or this throws.
        val idiom = items[index]
        // Only the exact type "phrasal_verb" gets azure; every other type value gets violet.
        val isPhrasal = idiom.type == "phrasal_verb"
        val accent = if (isPhrasal) FarsifyAzure else FarsifyViolet
        // The phrase is lowercased with Locale.US before the lookup, so savedPhrases must hold
        // lowercased entries for a match: "Break Down" matches "break down".
        val isSaved = savedPhrases.contains(idiom.phrase.lowercase(Locale.US))
        Card(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(16.dp),
            colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
            border = BorderStroke(1.dp, accent.copy(alpha = 0.30f)),
        ) {
            with(IdiomCardContent(
                idiom = idiom,
                accent = accent,
                isPhrasal = isPhrasal,
                onSpeak = onSpeak,
                onOpenInDictionary = onOpenInDictionary,
                isSaved = isSaved,
                onSaveToLeitner = onSaveToLeitner,
            )) { invoke() }
        }
    }
}

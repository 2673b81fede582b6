/*
 * Builds the body of a card for one idiom spotted in a lesson. A header row shows a phrase-type
 * badge and the source label. A left-to-right row shows the phrase with a speak button. Optional
 * rows show the in-lesson surface form, the Persian meaning, the English meaning and an example. A
 * final row holds the dictionary and save buttons. All data comes from the constructor, the card
 * keeps no state of its own, and each user action goes back to the caller through the supplied
 * callbacks.
 */
package ir.galvaren.app.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import ir.galvaren.app.core.theme.FarsifyEmerald
import ir.galvaren.app.data.local.LessonSpottedIdiom
import java.util.Locale

/**
 * isSaved is fixed for this instance, so the caller must build a new card to show a changed saved
 * state.
 */
class IdiomCardContent(
    private val idiom: LessonSpottedIdiom,
    private val accent: Color,
    private val isPhrasal: Boolean,
    private val onSpeak: (String) -> Unit,
    private val onOpenInDictionary: (LessonSpottedIdiom) -> Unit,
    private val isSaved: Boolean,
    private val onSaveToLeitner: (LessonSpottedIdiom) -> Unit,
) {
    /**
     * As an operator extension on ColumnScope, callers that already have a ColumnScope receiver
     * can run it with call syntax.
     */
    @Composable
    operator fun ColumnScope.invoke() {
        Column(
            Modifier.padding(14.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // A 999.dp corner radius is far larger than the badge, so the corners clamp into a
                // full pill shape, tinted with accent at 12% alpha.
                Surface(
                    shape = RoundedCornerShape(999.dp),
                    color = accent.copy(alpha = 0.12f),
                ) {
                    PhraseTypeLabel(isPhrasal, accent)
                }
                Text(
                    idiom.sourceLabel,
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }

            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Forcing Ltr keeps the English phrase laid out left to right even when the
                // surrounding layout runs right to left.
                CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
                    PhraseText(idiom)
                }
                // The handler is remembered with onSpeak and idiom as keys, so it is rebuilt only
                // when one of them changes.
                IconButton(
                    onClick = remember(onSpeak, idiom) { SpeakAction(onSpeak, idiom) },
                    modifier = Modifier.size(34.dp),
                ) {
                    SpeakIcon(accent)
                }
            }

            // Compares case-insensitively under Locale.US, so locale-specific case rules cannot
            // affect the result. A surface of "Took off" against a phrase of "take off" shows this
            // row, while "Take off" against "take off" hides it.
            if (idiom.surface.lowercase(Locale.US) != idiom.phrase.lowercase(Locale.US)) {
                Text(
                    "در متن درس: «${idiom.surface}»",
                    style = MaterialTheme.typography.labelMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }

            // isNotBlank also skips whitespace-only meanings, so no empty styled line appears.
            if (idiom.meaningFa.isNotBlank()) {
                Text(
                    idiom.meaningFa,
                    style = MaterialTheme.typography.bodyLarge,
                    color = MaterialTheme.colorScheme.primary,
                    fontWeight = FontWeight.SemiBold,
                )
            }

            if (idiom.meaningEn.isNotBlank()) {
                // The English meaning gets the same forced Ltr direction as the phrase.
                CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
                    MeaningText(idiom)
                }
            }

            if (idiom.example.isNotBlank()) {
                Surface(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(10.dp),
                    color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.5f),
                ) {
                    ExampleBlock(idiom)
                }
            }

            // After the 8dp gap, the weights split the remaining width 1 : 1.25, giving the save
            // button about 56% and the dictionary button about 44%.
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                OutlinedButton(
                    onClick = remember(onOpenInDictionary, idiom) { OpenInDictionaryAction(onOpenInDictionary, idiom) },
                    modifier = Modifier.weight(1f),
                    shape = RoundedCornerShape(12.dp),
                ) {
                    Text("دیکشنری", style = MaterialTheme.typography.labelMedium)
                }
                // isSaved is a remember key, so the handler is rebuilt when the saved state flips.
                // Once saved, the button is disabled and tinted FarsifyEmerald instead of accent.
                Button(
                    onClick = remember(isSaved, onSaveToLeitner, idiom) { SaveToLeitnerAction(isSaved, onSaveToLeitner, idiom) },
                    modifier = Modifier.weight(1.25f),
                    shape = RoundedCornerShape(12.dp),
                    enabled = !isSaved,
                    colors = ButtonDefaults.buttonColors(
                        containerColor = if (isSaved) FarsifyEmerald else accent,
                    ),
                ) {
                    SaveButtonContent(isSaved)
                }
            }
        }
    }
}

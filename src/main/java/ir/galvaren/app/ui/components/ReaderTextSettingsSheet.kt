/*
 * Lays out the reader's text settings as a vertical list: a title, the page-theme row, the font
 * row, the text-size row and a reset button. Each control marks as selected whichever option
 * equals the value passed in, and reports a tap only through its callback. What looks chosen
 * therefore follows the caller's state, not the tap itself.
 */
package ir.galvaren.app.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp

/**
 * Bottom-sheet body for the reader's page colour, font and text size. It holds no state: each
 * choice goes to its callback, and the caller passes the new values back.
 */
@Composable
fun ReaderTextSettingsSheet(
    pageTheme: ReaderPageTheme,
    font: ReaderFontOption,
    fontScalePercent: Int,
    onThemeChange: (ReaderPageTheme) -> Unit,
    onFontChange: (ReaderFontOption) -> Unit,
    onFontScaleChange: (Int) -> Unit,
    onResetDefaults: () -> Unit,
) {
    Column(
        Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        Text("تنظیمات متن", style = MaterialTheme.typography.titleMedium)
        // DEFAULT has no colour, so it is a chip; the coloured themes are swatches, ringed when chosen.
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
            FilterChip(
                selected = pageTheme == ReaderPageTheme.DEFAULT,
                onClick = { onThemeChange(ReaderPageTheme.DEFAULT) },
                label = { Text(ReaderPageTheme.DEFAULT.label) },
            )
            // Modifier order matters: clip comes before background, border and clickable, so the
            // fill, the ring and the touch ripple all stay inside the circle. Only the swatch
            // equal to pageTheme gets the thick primary ring.
            ReaderPageTheme.swatches.forEach { theme ->
                Box(
                    Modifier
                        .size(34.dp)
                        .clip(CircleShape)
                        .background(theme.swatchColor)
                        .border(
                            if (theme == pageTheme) BorderStroke(3.dp, MaterialTheme.colorScheme.primary)
                            else BorderStroke(1.dp, MaterialTheme.colorScheme.outline),
                            CircleShape,
                        )
                        .clickable { onThemeChange(theme) }
                )
            }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // One chip per ReaderFontOption entry, its label drawn in that option's own family so
            // the chip previews the font.
            ReaderFontOption.entries.forEach { option ->
                FilterChip(
                    selected = option == font,
                    onClick = { onFontChange(option) },
                    label = { Text(option.label, fontFamily = option.family) },
                )
            }
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The weighted label takes the leftover width, which pushes FontScaleRow to the row's
            // end; the current percent and the callback go to it unchanged.
            Text("اندازه متن", Modifier.weight(1f))
            FontScaleRow(fontScalePercent, onFontScaleChange)
        }
        // Keyed on onResetDefaults, the same ResetDefaultsAction is reused across recompositions
        // until the caller passes a different lambda.
        TextButton(onClick = remember(onResetDefaults) { ResetDefaultsAction(onResetDefaults) }) {
            Text("بازگشت به پیش‌فرض")
        }
    }
}

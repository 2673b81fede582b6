/*
 * Renders a small bold label naming the idiom's kind in Persian, tinted with the caller's accent
 * colour and padded as a chip.
 */
package ir.galvaren.app.ui.components

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

@Composable
internal fun PhraseTypeLabel(isPhrasal: Boolean, accent: Color) {
    // A true isPhrasal picks the phrasal-verb label; false falls back to the general idiom label.
    Text(if (isPhrasal) "فعل عبارتی" else "اصطلاح", modifier = Modifier.padding(horizontal = 10.dp, vertical = 4.dp),
        color = accent, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.labelSmall)
}

/*
 * Draws the transcript toggle icon inside a button row. The icon is picked from the current
 * showTranscript value, so it follows every toggle.
 */
package ir.galvaren.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Visibility
import androidx.compose.material.icons.rounded.VisibilityOff
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** آیکون نمایش/پنهان پاسخ داخل PlayOutlined3DButton. */
internal class TranscriptToggleIconContent (private val showTranscript: MutableState<Boolean>,
 ) {
     @Composable
     operator fun invoke(scope: RowScope) {
        // When showTranscript is true, the crossed-out VisibilityOff icon shows; when false, the
        // plain Visibility icon shows. The contentDescription stays the same in both states.
        Icon(
            if (dictationSectionGetShowTranscript(showTranscript)) Icons.Rounded.VisibilityOff else Icons.Rounded.Visibility,
            contentDescription = "نمایش پاسخ",
            modifier = Modifier.size(18.dp)
        )
    }
}

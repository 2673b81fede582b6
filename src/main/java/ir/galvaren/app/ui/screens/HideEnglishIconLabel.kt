/*
 * Renders the icon and label for a button that hides or shows the English text, choosing both from
 * the hideEnglishText flag. invoke takes a RowScope, so callers place it inside a Row's content
 * block.
 */
package ir.galvaren.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Visibility
import androidx.compose.material.icons.rounded.VisibilityOff
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

internal class HideEnglishIconLabel(
    private val hideEnglishText: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(scope: RowScope) {
        // While the text is hidden the icon is Visibility, pointing to revealing it, and otherwise
        // it is VisibilityOff, pointing to hiding it.
        Icon(
            if (hideEnglishText.value) Icons.Rounded.Visibility else Icons.Rounded.VisibilityOff,
            null,
            Modifier.size(16.dp)
        )
        Text(
            if (hideEnglishText.value) "نمایش متن" else "مخفی متن",
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.labelLarge
        )
    }
}

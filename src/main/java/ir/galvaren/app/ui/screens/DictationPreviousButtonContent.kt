package ir.galvaren.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.SkipPrevious
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * Same icon as PreviousSentenceIcon, but here it is decorative and the Text supplies the spoken
 * label.
 */
internal val DictationPreviousButtonContent: @Composable RowScope.() -> Unit = {
    Icon(Icons.Rounded.SkipPrevious, contentDescription = null, modifier = Modifier.size(18.dp))
    Text("\u0642\u0628\u0644\u06cc", fontWeight = FontWeight.Bold)
}

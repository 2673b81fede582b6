/*
 * Draws the row content of the next/skip button: a bold text label chosen from checkedScore,
 * followed by an 18dp skip-next icon.
 */
package ir.galvaren.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.SkipNext
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/** محتوای PlayOutlined3DButton «بعدی / رد شدن». */
internal class NextButtonContent (private val checkedScore: MutableIntState,
) {
     @Composable
     operator fun invoke(scope: RowScope) {
        // A score of 0 or more shows the first label, and any negative value, such as -1, shows
        // the second.
        Text(
            if (dictationSectionGetCheckedScore(checkedScore) >= 0) "جمله بعدی" else "رد شدن",
            fontWeight = FontWeight.Bold
        )
        // A null contentDescription keeps the icon out of accessibility services, so the text
        // label alone describes the button.
        Icon(
            Icons.Rounded.SkipNext,
            null,
            Modifier.size(18.dp)
        )
    }
}

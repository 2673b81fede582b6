/*
 * Draws the contents of the video-catalog toggle button: a small video icon and a one-line label
 * whose text follows showVideoCatalog.
 */
package ir.galvaren.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.OndemandVideo
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

internal class ShadowingVideoToggleLabel(
    private val showVideoCatalog: MutableState<Boolean>,
) {
    /**
     * Takes the button's RowScope without using it; reading showVideoCatalog here recomposes the
     * label whenever the catalog opens or closes.
     */
    @Composable
    operator fun invoke(scope: RowScope) {
        // A null contentDescription marks the icon as decorative, so the Text beside it carries
        // the meaning.
        Icon(
            imageVector = Icons.Rounded.OndemandVideo,
            contentDescription = null,
            modifier = Modifier.size(15.dp),
        )
        // The label reads "بستن ▲" while the catalog is shown and "تغییر ویدیو ▼" while it is
        // hidden.
        Text(
            if (showVideoCatalog.value) "بستن ▲" else "تغییر ویدیو ▼",
            fontWeight = FontWeight.Black,
            maxLines = 1,
            style = MaterialTheme.typography.labelLarge,
        )
    }
}

/*
 * Fills the Leitner save button's row with an icon, a small gap and a Persian caption. Both the
 * icon and the caption switch on isSaved. An unsaved idiom gets a plus and an add prompt, and a
 * saved one gets a check and a saved caption.
 */
package ir.galvaren.app.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material.icons.rounded.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun RowScope.SaveButtonContent(isSaved: Boolean) {
    // The content description is null because the caption next to the icon already names the
    // action.
    Icon(if (isSaved) Icons.Rounded.Check else Icons.Rounded.Add, null, Modifier.size(16.dp))
    Spacer(Modifier.size(4.dp))
    Text(if (isSaved) "ذخیره شد" else "افزودن به لایتنر", style = MaterialTheme.typography.labelMedium)
}

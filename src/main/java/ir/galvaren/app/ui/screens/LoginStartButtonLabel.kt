/*
 * Supplies the content of the button that begins login, drawn in the button's RowScope. Reading
 * isLoading.value makes Compose redraw it whenever the flag changes, so request code only has to
 * flip that flag.
 */
package ir.galvaren.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

@Composable
private fun RowScope.LoginStartButtonLabel(
    isLoading: MutableState<Boolean>
) {
    // Shows a spinner in place of the label while a request is running
    if (isLoading.value) {
        // onPrimary is the theme's colour for content on primary surfaces, the same role the
        // button's text has.
        CircularProgressIndicator(
            modifier = Modifier.size(22.dp),
            color = MaterialTheme.colorScheme.onPrimary,
            strokeWidth = 2.dp
        )
    } else {
        Text(
            "شروع یادگیری رایگان",
            fontWeight = FontWeight.Black
        )
    }
}

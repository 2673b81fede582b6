/*
 * Back button for the lesson reader: a single icon button that passes clicks straight to the
 * supplied onBack callback and keeps no state of its own.
 */
package ir.galvaren.app.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

@Composable
internal fun LessonReaderBackIcon(onBack: () -> Unit) {
    IconButton(onClick = onBack) {
        Icon(Icons.Rounded.ArrowBack, contentDescription = "بازگشت")
    }
}

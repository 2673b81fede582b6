/*
 * Draws a record button's icon and label, choosing both from the shared isRecording flag: a stop
 * icon and label while recording, a microphone otherwise.
 */
package ir.galvaren.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Mic
import androidx.compose.material.icons.rounded.Stop
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

internal class RecordButtonContent(
    private val isRecording: androidx.compose.runtime.MutableState<Boolean>,
) {
    @Composable
    fun RowScope.Content() {
        Icon(
            imageVector = if (isRecording.value) {
                Icons.Rounded.Stop
            } else {
                Icons.Rounded.Mic
            },
            contentDescription = null,
            modifier = Modifier.size(18.dp),
        )

        Text(
            text = if (isRecording.value) "توقف ضبط" else "ضبط صدای من",
            fontWeight = FontWeight.Black,
        )
    }
}

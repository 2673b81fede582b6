/*
 * Composable content for a lesson's back button that runs the given callback when tapped.
 */
package ir.galvaren.app.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import kotlin.jvm.functions.Function0

internal class LessonBackButtonContent(
    private val onBack: Function0<Unit>,
) {
    @Composable
    operator fun invoke() {
        IconButton(
            onClick = this.onBack,
        ) {
            // With a null content description, accessibility services get no label from this icon.
            Icon(Icons.Rounded.ArrowBack, contentDescription = null)
        }
    }
}

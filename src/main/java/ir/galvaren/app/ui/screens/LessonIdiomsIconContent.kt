/*
 * Composable icon for the lesson's idioms action, whose tint reflects whether any idioms were
 * spotted.
 */
package ir.galvaren.app.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.AutoAwesome
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import ir.galvaren.app.data.local.LessonSpottedIdiom

internal class LessonIdiomsIconContent(private val spottedIdioms: MutableState<List<LessonSpottedIdiom>>) {
  @Composable
  operator fun invoke() {
    Icon(
      imageVector = Icons.Rounded.AutoAwesome,
      contentDescription = "اصطلاحات درس",
      // Highlighted when the lesson has spotted idioms.
      tint =
        if (this.spottedIdioms.value.isNotEmpty()) {
          Color(0xFF8B5CF6)
        } else {
          MaterialTheme.colorScheme.onSurface
        },
    )
  }
}

/*
 * Shows the rounded Quiz icon at the default size, with a fixed Persian content description.
 */
package ir.galvaren.app.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Quiz
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

@Composable internal fun QuizButtonIcon() { Icon(Icons.Rounded.Quiz, "آزمون درس") }

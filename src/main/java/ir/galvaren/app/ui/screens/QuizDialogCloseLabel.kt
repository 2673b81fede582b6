/*
 * Fixed Persian text, callable only inside a RowScope such as a Button's content.
 */
package ir.galvaren.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable internal fun RowScope.QuizDialogCloseLabel() { Text("بستن") }

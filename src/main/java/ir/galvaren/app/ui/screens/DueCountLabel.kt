/*
 * Shows the review label with the current size of the due list, recomposing when the list changes.
 */
package ir.galvaren.app.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import ir.galvaren.app.data.local.UserWordEntity

@Composable
internal fun DueCountLabel(dueWords: State<List<UserWordEntity>>) {
    Text("آماده مرور (${dueWords.value.size})")
}

/*
 * Supplies a plain Text for a text field's label slot.
 */
package ir.galvaren.app.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal val SpokenTextFieldLabel: @Composable () -> Unit = { Text("متن گفته‌شده (اختیاری)") }

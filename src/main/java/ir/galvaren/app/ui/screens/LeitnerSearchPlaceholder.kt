/*
 * Shows the Persian placeholder prompt for searching saved vocabulary.
 */
package ir.galvaren.app.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable private fun LeitnerSearchPlaceholder() { Text("جستجو در واژگان ذخیره\u200cشده...") }

/*
 * Shows a fixed Persian text string using the default Text style.
 */
package ir.galvaren.app.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable internal fun SaveAudioChipLabel() { Text("ذخیره صوت در گوشی") }

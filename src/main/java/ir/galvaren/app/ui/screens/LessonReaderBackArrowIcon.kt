/*
 * Shows the auto-mirrored rounded back arrow, which flips in right-to-left layouts, with a fixed
 * Persian content description for screen readers.
 */
package ir.galvaren.app.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

@Composable internal fun LessonReaderBackArrowIcon() { Icon(Icons.AutoMirrored.Rounded.ArrowBack, "بازگشت") }

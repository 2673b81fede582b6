/*
 * Shows the rounded Search icon at Icon's default size with a null content description.
 */
package ir.galvaren.app.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Search
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

@Composable private fun LeitnerSearchIcon() { Icon(Icons.Rounded.Search, null) }

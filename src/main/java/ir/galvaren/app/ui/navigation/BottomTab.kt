/*
 * Bundles a route string, label, icon and active tint colour into one data class.
 */
package ir.galvaren.app.ui.navigation

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

data class BottomTab(val route: String, val label: String, val icon: ImageVector, val activeTint: Color)

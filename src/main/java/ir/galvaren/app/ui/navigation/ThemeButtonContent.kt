/*
 * Draws the icon and label of the theme-switch button, both picked from the current dark-theme
 * state so they name the theme a tap switches to.
 */
package ir.galvaren.app.ui.navigation

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.DarkMode
import androidx.compose.material.icons.rounded.LightMode
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import ir.galvaren.app.core.theme.PlayExtendedColors

internal class ThemeButtonContent(
    private val play: PlayExtendedColors,
    private val darkTheme: State<Boolean>,
) {
    @Composable
    operator fun RowScope.invoke() {
        // The icon shows the target mode: in dark theme it is the light-mode icon, otherwise the
        // dark-mode icon, and the label below follows the same rule.
        Icon(
            imageVector = if (darkTheme.value) Icons.Rounded.LightMode else Icons.Rounded.DarkMode,
            contentDescription = null,
            modifier = Modifier.size(20.dp),
            tint = play.purpleAccent,
        )
        Text(
            text = if (darkTheme.value) "تغییر به تم روشن" else "تغییر به تم تاریک",
            fontWeight = FontWeight.Bold,
        )
    }
}

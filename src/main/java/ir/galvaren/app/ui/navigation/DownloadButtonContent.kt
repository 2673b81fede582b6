/*
 * Supplies the row body for a download button: a small download icon, then a Persian label meaning
 * direct download and install.
 */
package ir.galvaren.app.ui.navigation

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Download
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * The icon has a null content description, so only the text labels the button; the 6 dp spacer
 * separates the 18 dp icon from it.
 */
private val downloadButtonContent: @Composable RowScope.() -> Unit = {
    Icon(Icons.Rounded.Download, null, Modifier.size(18.dp))
    Spacer(Modifier.size(6.dp))
    Text("دانلود و نصب مستقیم")
}

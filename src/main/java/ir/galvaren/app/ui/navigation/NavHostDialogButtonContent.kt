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
 * Button contents used by the dialogs in `GalvarenNavHost`.
 */
object NavHostDialogButtonContent {
    // TextButton content
    internal val closeNotifications: @Composable (RowScope.() -> Unit) = {
        Text("بستن")
    }

    // Button content with a download icon
    internal val download: @Composable (RowScope.() -> Unit) = {
        Icon(imageVector = Icons.Rounded.Download, contentDescription = null, modifier = Modifier.size(18.dp))
        Spacer(Modifier.size(6.dp))
        Text("دانلود و نصب مستقیم")
    }

    // OutlinedButton content
    internal val checkAgain: @Composable (RowScope.() -> Unit) = {
        Text("بررسی مجدد")
    }

    // TextButton content
    internal val closeUpdate: @Composable (RowScope.() -> Unit) = {
        Text("بستن")
    }
}

/*
 * Shows a cloud icon for the captured lesson's offline state. A downloaded lesson gets the done
 * icon tinted FarsifyEmerald; otherwise it gets the download icon in the theme's onSurface colour.
 * The content description is the same in both cases, and the choice is fixed by the lesson passed
 * in.
 */
package ir.galvaren.app.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.CloudDone
import androidx.compose.material.icons.rounded.CloudDownload
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import ir.galvaren.app.core.theme.FarsifyEmerald
import ir.galvaren.app.data.local.LessonEntity

internal class DownloadStatusIcon(
    private val current: LessonEntity
) {
    @Composable
    operator fun invoke() {
        val downloadIcon = if (current.isDownloaded) {
            Icons.Rounded.CloudDone
        } else {
            Icons.Rounded.CloudDownload
        }
        val downloadTint = if (current.isDownloaded) {
            FarsifyEmerald
        } else {
            // Reading MaterialTheme here is why invoke must run inside composition.
            MaterialTheme.colorScheme.onSurface
        }
        Icon(
            imageVector = downloadIcon,
            contentDescription = "ذخیره آفلاین",
            tint = downloadTint
        )
    }
}

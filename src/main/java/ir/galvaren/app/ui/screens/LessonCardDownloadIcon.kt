/*
 * Picks the cloud icon shown on a lesson card, and its tint, from the lesson's isDownloaded flag.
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

@Composable
internal fun LessonCardDownloadIcon(
    lesson: LessonEntity,
) {
    Icon(
        imageVector = if (lesson.isDownloaded) {
            Icons.Rounded.CloudDone
        } else {
            Icons.Rounded.CloudDownload
        },
        contentDescription = "ذخیره آفلاین",
        tint = if (lesson.isDownloaded) {
            // Icon and tint read the same flag, so the emerald tint only ever pairs with CloudDone
            // and the theme's onSurfaceVariant with CloudDownload.
            FarsifyEmerald
        } else {
            MaterialTheme.colorScheme.onSurfaceVariant
        }
    )
}

/*
 * Draws one cloud icon showing whether a lesson is saved offline, as a composable lambda holding a
 * LessonEntity.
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

private class LessonDownloadStatusIcon(
    private val lesson: LessonEntity
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // The image and the tint both follow isDownloaded: CloudDone in FarsifyEmerald when it is
        // true, otherwise CloudDownload in onSurfaceVariant. The label never changes.
        Icon(
            imageVector = if (lesson.isDownloaded) Icons.Rounded.CloudDone else Icons.Rounded.CloudDownload,
            contentDescription = "ذخیره آفلاین",
            tint = if (lesson.isDownloaded) FarsifyEmerald else MaterialTheme.colorScheme.onSurfaceVariant
        )
    }
}

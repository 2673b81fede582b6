/*
 * Renders the lessons list header: a title at one end and a sync button at the other, which starts
 * a repository sync when tapped. The button shows progress from the passed SyncUiState and redraws
 * whenever that state changes.
 */
package ir.galvaren.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Sync
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.text.font.FontWeight
import ir.galvaren.app.data.repository.GalvarenRepository
import ir.galvaren.app.data.sync.SyncUiState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
internal fun LazyItemScope.LessonsSectionHeader(
    scope: CoroutineScope,
    repository: GalvarenRepository,
    syncState: State<SyncUiState>,
) {
    // SpaceBetween in a full-width row pushes the title and the button to opposite edges.
    Row(
        Modifier.fillMaxWidth(),
        Arrangement.SpaceBetween,
        Alignment.CenterVertically
    ) {
        Text(
            "بخش‌های آموزشی درس‌ها",
            style = MaterialTheme.typography.titleLarge,
            fontWeight = FontWeight.Black,
            color = MaterialTheme.colorScheme.onSurface
        )

        // The sync runs in a coroutine launched in the caller's scope, so it lives as long as that
        // scope and not just this header. The button stays enabled while syncing.
        IconButton(
            onClick = {
                scope.launch {
                    repository.syncNow()
                }
            }
        ) {
            // A spinner replaces the sync icon while a sync is running.
            if (syncState.value.isSyncing) {
                // Reading syncState.value during composition subscribes this content, so the icon
                // returns once isSyncing turns false.
                CircularProgressIndicator(
                    modifier = Modifier.size(20.dp),
                    strokeWidth = 2.dp
                )
            } else {
                Icon(
                    imageVector = Icons.Rounded.Sync,
                    contentDescription = "همگام‌سازی درس‌ها"
                )
            }
        }
    }
}

/*
 * Renders the header row of a lazy lesson list, with a title and a sync button pushed to opposite
 * ends. The button starts a repository sync and shows a spinner while one runs. The composable
 * lambda receives its coroutine scope, repository and sync state from the caller. Because it reads
 * that state during composition, the button's content follows the sync's progress without any
 * other wiring.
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

private class LessonsHeaderItem(
    private val scope: CoroutineScope,
    private val repository: GalvarenRepository,
    private val syncState: State<SyncUiState>
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(item: LazyItemScope) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text("بخش‌های آموزشی درس‌ها", color = MaterialTheme.colorScheme.onSurface, fontWeight = FontWeight.Black, style = MaterialTheme.typography.titleLarge)
            // syncNow runs in a coroutine on the caller's scope, so the click returns at once and
            // the work is cancelled if that scope is cancelled.
            IconButton(onClick = { scope.launch { repository.syncNow() } }) {
                // Reading syncState.value here subscribes this content to the state. When
                // isSyncing changes, the 20dp spinner and the sync icon swap on recomposition.
                if (syncState.value.isSyncing) {
                    CircularProgressIndicator(modifier = Modifier.size(20.dp), strokeWidth = 2.dp)
                } else {
                    Icon(Icons.Rounded.Sync, contentDescription = "همگام‌سازی درس‌ها")
                }
            }
        }
    }
}

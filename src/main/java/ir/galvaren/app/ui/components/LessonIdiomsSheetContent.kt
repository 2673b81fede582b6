package ir.galvaren.app.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import ir.galvaren.app.data.local.LessonSpottedIdiom

/**
 * Bottom-sheet body listing the idioms spotted in a lesson, with the switch for their highlights
 * in the text. savedPhrases must hold lowercase phrases (see IdiomItemContent).
 */
@Composable
fun LessonIdiomsSheetContent(
    spottedIdioms: List<LessonSpottedIdiom>,
    isScanning: Boolean,
    highlightsEnabled: Boolean,
    savedPhrases: Set<String>,
    onHighlightsToggle: (Boolean) -> Unit,
    onPlayIdiom: (String) -> Unit,
    onIdiomClick: (LessonSpottedIdiom) -> Unit,
    onSaveIdiom: (LessonSpottedIdiom) -> Unit,
    onDismiss: () -> Unit,
) {
    Column(
        Modifier.fillMaxWidth().padding(horizontal = 16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            IdiomsHeader(isScanning, spottedIdioms)
            Spacer(Modifier.weight(1f))
            Text("نمایش در متن", style = MaterialTheme.typography.labelMedium)
            Switch(checked = highlightsEnabled, onCheckedChange = onHighlightsToggle, modifier = Modifier.padding(start = 8.dp))
        }
        if (isScanning) {
            LinearProgressIndicator(Modifier.fillMaxWidth())
        } else if (spottedIdioms.isEmpty()) {
            Text("اصطلاحی در این درس پیدا نشد.", color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        LazyColumn(Modifier.weight(1f, fill = false), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            items(
                count = spottedIdioms.size,
                key = ItemKeyLookup(IdiomTypeKey, spottedIdioms),
                contentType = ItemContentTypeLookup(DefaultContentType, spottedIdioms),
            ) { index -> IdiomItemContent(spottedIdioms, savedPhrases, onPlayIdiom, onIdiomClick, onSaveIdiom)(this, index) }
        }
        TextButton(onClick = onDismiss, modifier = Modifier.align(Alignment.End)) { Text("بستن") }
    }
}

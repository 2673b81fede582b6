/*
 * Shows one dictionary lookup: the word with US and UK speak buttons and the context sentence,
 * then at most one of a spinner, an error with retry, or the entry, then any save message and a
 * close button. Two local states are keyed on dictEntry, so a new entry resets both the chosen
 * meaning and the collapsed definitions. RichDictionaryDefinitions gets the meaning state itself
 * and may write into it, and the save button sends whatever that state holds at tap time.
 */
package ir.galvaren.app.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import ir.galvaren.app.data.local.RichDictEntry

/**
 * Bottom-sheet body for a looked-up word: the word with its US and UK pronunciations, then the
 * loading state, the error with a retry, or the entry. The meaning saved to Leitner starts as the
 * contextual meaning (else the translation); tapping an English definition replaces it. Three
 * definitions show until "show all" is tapped.
 */
@Composable
fun RichDictionaryContent(
    word: String,
    contextSentence: String,
    dictEntry: RichDictEntry?,
    isAiLoading: Boolean,
    dictError: String?,
    saveInfoText: String?,
    onSpeakWord: (String, String) -> Unit,
    onRetryLookup: () -> Unit,
    onSaveToLeitner: (RichDictEntry, String) -> Unit,
    onClose: () -> Unit,
) {
    // Reset whenever dictEntry changes. With contextualMeaning blank and translation "X" it starts
    // as "X"; with no entry it starts empty.
    val customSelectedMeaning = remember(dictEntry) {
        mutableStateOf(dictEntry?.let { it.contextualMeaning.ifBlank { it.translation } } ?: "")
    }
    val showAllDefs = remember(dictEntry) { mutableStateOf(false) }
    Column(
        Modifier.fillMaxWidth().verticalScroll(rememberScrollState()).padding(horizontal = 16.dp, vertical = 8.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(word, Modifier.weight(1f), fontWeight = FontWeight.ExtraBold, style = MaterialTheme.typography.headlineSmall)
            // With no entry yet the IPA is empty, so the buttons read just "US " and "UK " but
            // still speak the word.
            TextButton(onClick = { onSpeakWord(word, "US") }) { Text("US ${dictEntry?.ipaUs.orEmpty()}") }
            TextButton(onClick = { onSpeakWord(word, "UK") }) { Text("UK ${dictEntry?.ipaUk.orEmpty()}") }
        }
        if (contextSentence.isNotBlank()) {
            Text("“$contextSentence”", color = MaterialTheme.colorScheme.onSurfaceVariant, fontStyle = FontStyle.Italic, style = MaterialTheme.typography.bodySmall)
        }
        when {
            // Branch order decides priority: loading hides both the error and the entry, and an
            // error hides any entry still held. When none of the three holds, nothing appears
            // here.
            isAiLoading -> Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                CircularProgressIndicator(Modifier.size(18.dp), strokeWidth = 2.dp)
                Text("در حال جستجو...")
            }
            // A blank error string counts as no error and falls through to the entry.
            !dictError.isNullOrBlank() -> {
                Text(dictError, color = MaterialTheme.colorScheme.error)
                OutlinedButton(onClick = onRetryLookup) { Text("تلاش دوباره") }
            }
            dictEntry != null -> {
                Text(dictEntry.translation, color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
                if (dictEntry.partOfSpeech.isNotBlank()) {
                    Text(dictEntry.partOfSpeech, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelMedium)
                }
                if (dictEntry.contextualMeaning.isNotBlank()) {
                    Text("معنی در این جمله: ${dictEntry.contextualMeaning}", style = MaterialTheme.typography.bodyMedium)
                }
                // Senses without a Persian gloss are skipped.
                dictEntry.sensesList.filter { it.fa.isNotBlank() }.forEach { sense ->
                    Text("• ${sense.fa}  ${sense.pos}", style = MaterialTheme.typography.bodyMedium)
                }
                val defs = dictEntry.englishDefs
                // take(3) returns the whole list when it is shorter, so up to three definitions
                // show while collapsed.
                RichDictionaryDefinitions(if (showAllDefs.value) defs else defs.take(3), customSelectedMeaning)
                // The toggle appears only past three; with five definitions it switches the list
                // between three and five.
                if (defs.size > 3) {
                    TextButton(onClick = ShowAllDefsToggle(showAllDefs)) { ShowAllDefsButtonText(defs, showAllDefs.value) }
                }
                if (dictEntry.synonyms.isNotEmpty()) {
                    Text("مترادف‌ها: ${dictEntry.synonyms.joinToString(", ")}", style = MaterialTheme.typography.bodySmall)
                }
                if (dictEntry.collocations.isNotEmpty()) {
                    Text("هم‌آیندها: ${dictEntry.collocations.joinToString(", ")}", style = MaterialTheme.typography.bodySmall)
                }
                Text("معنی انتخاب‌شده: ${customSelectedMeaning.value}", style = MaterialTheme.typography.labelMedium)
                // Inside this branch dictEntry is non-null. The meaning is read when the button is
                // tapped, so a definition picked just before is what gets saved.
                Button(onClick = { onSaveToLeitner(dictEntry, customSelectedMeaning.value) }, modifier = Modifier.fillMaxWidth()) {
                    Text("افزودن به لایتنر")
                }
            }
        }
        // Shown under any branch, including while loading or on error.
        saveInfoText?.let { Text(it, color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.bodySmall) }
        // End alignment applies within the Column, placing close at the trailing edge.
        TextButton(onClick = onClose, modifier = Modifier.align(Alignment.End)) { Text("بستن") }
    }
}

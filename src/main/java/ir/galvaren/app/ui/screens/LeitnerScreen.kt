/*
 * Shows a Leitner review screen that collects all saved words and the due words from the
 * repository as Compose state, splits all words into learning and known lists, and picks one of
 * three tabs (due, learning, known) filtered by a search string. The screen owns the tab, search,
 * reveal and text-to-speech state and passes the holders themselves to the list builder, so
 * header, due card and rows read and write the same values. A floating button clears and opens an
 * add-word dialog, whose confirm calls addWord with callbacks that close the dialog or set its
 * error text.
 */
package ir.galvaren.app.ui.screens

import android.speech.tts.TextToSpeech
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material.icons.rounded.Delete
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import ir.galvaren.app.core.theme.LocalPlayColors
import ir.galvaren.app.data.local.UserWordEntity
import ir.galvaren.app.data.repository.GalvarenRepository
import ir.galvaren.app.ui.components.FarsifyPillBadge
import ir.galvaren.app.ui.components.PlayTactileCard
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
fun LeitnerScreen(repository: GalvarenRepository) {
    val context = LocalContext.current
    // Jobs launched from this scope (adding and deleting words) are cancelled when the screen
    // leaves composition.
    val scope = rememberCoroutineScope()

    // Both flows start from an empty list, so every tab is empty until the repository emits its
    // first value.
    val allWords by repository.observeAllWords().collectAsState(initial = emptyList())
    // The State object is kept as well as the delegated value because the header and due card take
    // the holder, not a snapshot.
    val dueWordsState = repository.observeDueWords().collectAsState(initial = emptyList())
    val dueWords by dueWordsState

    // Plain remember keeps these across recompositions but not across configuration changes, so
    // tab, search and reveal reset then.
    val selectedTabState = remember { mutableIntStateOf(0) }
    var selectedTab by selectedTabState
    val searchWordState = remember { mutableStateOf("") }
    var searchWord by searchWordState
    val revealedState = remember { mutableStateOf(false) }
    var showAddDialog by remember { mutableStateOf(false) }
    var newWord by remember { mutableStateOf("") }
    var newMeaning by remember { mutableStateOf("") }
    var dialogError by remember { mutableStateOf<String?>(null) }

    val ttsState = remember { mutableStateOf<TextToSpeech?>(null) }
    var tts by ttsState
    // Keyed on Unit, the engine is created once per entry into composition and shut down on
    // dispose, so it never outlives the screen.
    DisposableEffect(Unit) {
        val textToSpeech = TextToSpeech(context) { status ->
            if (status == TextToSpeech.SUCCESS) {
                // Language is set only on a successful init, through the state holder; if the
                // holder is still null the null-safe call skips it.
                tts?.language = Locale.US
            }
        }
        tts = textToSpeech
        onDispose { textToSpeech.shutdown() }
    }

    // Recomputed only when allWords changes; a word whose status is neither "learning" nor "known"
    // appears in neither list.
    val learningWords = remember(allWords) { allWords.filter { it.status == "learning" } }
    val knownWords = remember(allWords) { allWords.filter { it.status == "known" } }

    // Every input the filter reads is a key, so changing the tab, either list or the search
    // rebuilds the result.
    val displayedWords = remember(selectedTab, dueWords, learningWords, knownWords, searchWord) {
        // Any index other than 0 or 1 falls through to the known list.
        val base = when (selectedTab) {
            0 -> dueWords
            1 -> learningWords
            else -> knownWords
        }
        // A blank or all-space search shows the whole tab; otherwise, e.g. "ap" keeps a word
        // "Apple" or any meaning containing "AP", matched case-insensitively.
        if (searchWord.isBlank()) base
        else base.filter { it.word.contains(searchWord, ignoreCase = true) || it.meaning.contains(searchWord, ignoreCase = true) }
    }

    Scaffold(
        floatingActionButton = {
            FloatingActionButton(
                onClick = {
                    newWord = ""
                    newMeaning = ""
                    dialogError = null
                    showAddDialog = true
                },
                containerColor = MaterialTheme.colorScheme.primary
            ) { leitnerAddIcon() }
        },
        content = { padding ->
            LazyColumn(
                modifier = Modifier.fillMaxSize().padding(padding),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // The state holders are passed so the tab, search and reveal state stay owned by
                // this screen.
                leitnerItems(
                    displayedWords,
                    learningWords,
                    dueWordsState,
                    knownWords,
                    revealedState,
                    ttsState,
                    scope,
                    repository,
                    selectedTabState,
                    searchWordState
                )
            }
        }
    )

    // The fields and error were cleared by the floating button before this flag turned true, so
    // each dialog opens empty.
    if (showAddDialog) {
        AlertDialog(
            onDismissRequest = { showAddDialog = false },
            confirmButton = {
                Button(
                    onClick = {
                        addWord(
                            scope,
                            repository,
                            newMeaning,
                            newWord,
                            { showAddDialog = false },
                            { dialogError = it }
                        )
                    }
                ) { Text("Add") }
            },
            dismissButton = {
                TextButton(onClick = { showAddDialog = false }) { leitnerCancelLabel() }
            },
            title = { Text("Add word") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    OutlinedTextField(
                        value = newWord,
                        onValueChange = { newWord = it },
                        label = { Text("Word") },
                        singleLine = true
                    )
                    OutlinedTextField(
                        value = newMeaning,
                        onValueChange = { newMeaning = it },
                        label = { Text("Meaning") },
                        singleLine = true
                    )
                    // The error line appears only when the failure callback has set non-blank
                    // text; a null or blank value hides it.
                    if (!dialogError.isNullOrBlank()) {
                        Text(dialogError!!, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodyMedium)
                    }
                }
            }
        )
    }
}

/**
 * The list under the header: the due card on the first tab, then a row for each displayed word.
 */
private fun LazyListScope.leitnerItems(
    displayedWords: List<UserWordEntity>,
    learningWords: List<UserWordEntity>,
    dueWords: State<List<UserWordEntity>>,
    knownWords: List<UserWordEntity>,
    revealed: MutableState<Boolean>,
    tts: MutableState<TextToSpeech?>,
    scope: CoroutineScope,
    repository: GalvarenRepository,
    selectedTab: MutableIntState,
    searchWord: MutableState<String>,
) {
    // The header gets the mutable tab and search holders, so changing them there recomputes
    // displayedWords in the screen.
    item { LeitnerHeaderItem(selectedTab, dueWords, learningWords, knownWords, searchWord) }
    // The tab is read while the list content is built, so switching tabs adds or drops the due
    // card.
    if (selectedTab.intValue == 0) {
        item { DueCardItem(dueWords, revealed, tts, scope, repository) }
    }
    // Rows are keyed by WordSelector; LazyColumn requires these keys to be unique within the list,
    // and stable keys keep each row's identity when words move between tabs.
    items(displayedWords, key = WordSelector) { word -> LeitnerWordRow(word, scope, repository) }
}

/** One saved word with its box number and a delete button. */
@Composable
private fun LeitnerWordRow(item: UserWordEntity, scope: CoroutineScope, repository: GalvarenRepository) {
    // Each row shows the word, its meaning, its box stage and a delete button.
    PlayTactileCard(cornerRadius = 16.dp) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // The text column takes the leftover width, so the badge and delete button keep their
            // natural size on long words.
            Column(modifier = Modifier.weight(1f)) {
                Text(item.word, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
                Text(item.meaning, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
            }
            // The badge text joins a fixed Persian label with leitnerStage, the number shown for
            // the box.
            FarsifyPillBadge("جعبه ${item.leitnerStage}", LocalPlayColors.current.secondaryAction)
            // The delete work is given as the coroutine block in the screen's scope; the row
            // disappears when the repository's flows emit a list without it.
            IconButton(onClick = { scope.launch(block = DeleteLeitnerWord(repository, item)) }) {
                Icon(Icons.Rounded.Delete, contentDescription = "حذف")
            }
        }
    }
}

/**
 * The content description is what accessibility services announce for the floating button.
 */
@Composable
private fun leitnerAddIcon() {
    Icon(Icons.Rounded.Add, contentDescription = "افزودن واژه")
}

@Composable
private fun leitnerCancelLabel() {
    // Label for the add dialog's dismiss button, which closes the dialog without adding anything.
    Text("انصراف")
}

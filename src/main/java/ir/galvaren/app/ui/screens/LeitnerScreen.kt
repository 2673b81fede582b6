package ir.galvaren.app.ui.screens

import android.speech.tts.TextToSpeech
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import ir.galvaren.app.data.repository.GalvarenRepository
import java.util.Locale

@Composable
fun LeitnerScreen(repository: GalvarenRepository) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()

    // Both lists start empty until their flows first emit, so the first frames show no words on
    // any tab.
    val allWords by repository.observeAllWords().collectAsState(initial = emptyList())
    val dueWords by repository.observeDueWords().collectAsState(initial = emptyList())

    var selectedTab by remember { mutableIntStateOf(0) }
    var searchWord by remember { mutableStateOf("") }
    var revealed by remember { mutableStateOf(false) }
    var showAddDialog by remember { mutableStateOf(false) }
    var newWord by remember { mutableStateOf("") }
    var newMeaning by remember { mutableStateOf("") }
    var dialogError by remember { mutableStateOf<String?>(null) }

    var tts by remember { mutableStateOf<TextToSpeech?>(null) }
    // Keyed on Unit, so one engine is created when the screen enters composition and is shut down
    // when it leaves, not on each recomposition.
    DisposableEffect(Unit) {
        val textToSpeech = TextToSpeech(context) { status ->
            if (status == TextToSpeech.SUCCESS) {
                // The engine reports readiness asynchronously, so the language is set through the
                // state holder. The local isn't reachable inside its own constructor callback. On
                // any status other than SUCCESS the engine keeps its default language.
                tts?.language = Locale.US
            }
        }
        tts = textToSpeech
        onDispose { textToSpeech.shutdown() }
    }

    // Status is matched by exact string. Words with any other status appear only through the due
    // list. Both filters rerun only when allWords changes.
    val learningWords = remember(allWords) { allWords.filter { it.status == "learning" } }
    val knownWords = remember(allWords) { allWords.filter { it.status == "known" } }

    // Tab 0 shows due words, 1 shows learning words, and any other index falls back to known
    // words.
    val displayedWords = remember(selectedTab, dueWords, learningWords, knownWords, searchWord) {
        val base = when (selectedTab) {
            0 -> dueWords
            1 -> learningWords
            else -> knownWords
        }
        // A blank query shows the whole tab. Otherwise it keeps words whose word or meaning
        // contains the query, ignoring case.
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
                // Setters are passed as lambdas so the tab, search and reveal state stay owned by
                // this screen.
                leitnerItems(
                    displayedWords,
                    learningWords,
                    dueWords,
                    knownWords,
                    revealed,
                    { revealed = it },
                    tts,
                    scope,
                    repository,
                    selectedTab,
                    { selectedTab = it },
                    searchWord,
                    { searchWord = it }
                )
            }
        }
    )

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
                    // A null or blank error hides the message line.
                    if (!dialogError.isNullOrBlank()) {
                        Text(dialogError!!, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodyMedium)
                    }
                }
            }
        )
    }
}

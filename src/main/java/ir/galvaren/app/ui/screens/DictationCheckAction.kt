/*
 * Grades one dictation answer on each call. The answer is the selected word-bank tokens when
 * inputMode is "wordbank" and the typed text otherwise. It is compared position by position with
 * the active item's sentence, and the per-word diff and a percentage score are written to the
 * shared state holders. A score of 70 or more launches completeDictationItem in the given scope
 * without waiting for it.
 */
package ir.galvaren.app.ui.screens

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

import ir.galvaren.app.data.local.DictationItemEntity
import ir.galvaren.app.data.repository.GalvarenRepository

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class DictationCheckAction(
    private val selectedWordBank: SnapshotStateList<Pair<Int, String>>,
    private val activeItem: DictationItemEntity,
    private val scope: CoroutineScope,
    private val inputMode: MutableState<String>,
    private val userInput: MutableState<String>,
    private val wordDiff: MutableState<List<Pair<String, Boolean>>>,
    private val checkedScore: MutableIntState,
    private val repository: GalvarenRepository,
) : () -> Unit {
    override operator fun invoke() {
        val activeInput =
            if (inputMode.value == "wordbank") {
                // Only the text half of each pair is joined, so the order in which chips were
                // tapped becomes the word order.
                selectedWordBank.joinToString(" ") { it.second }
            } else {
                userInput.value
            }
        val targetWords = normalizeWords(activeItem.sentence)
        val userWords = normalizeWords(activeInput)
        // A target word counts as correct only when the user's word at the same position matches it
        val diff =
            targetWords.mapIndexed { i, word ->
                word to (i < userWords.size && userWords[i] == word)
            }
        wordDiff.value = diff
        val word =
            diff
                .count { it.second }
        // The percentage is truncated: 3 of 4 matched gives 75 and completes the item, while 2 of
        // 3 gives 66 and does not. An empty target sentence scores 100.
        checkedScore.intValue =
            if (targetWords.isNotEmpty()) {
                (word) * 100 / targetWords.size
            } else {
                100
            }
        if (checkedScore.intValue >= 70) {
            scope.launch {
                repository.completeDictationItem(activeItem)
            }
        }
    }
}

/*
 * An invokable no-argument callback for the dictation screen whose target index comes from the
 * captured safeIdx, not from the current value of currentIndex.
 */
package ir.galvaren.app.ui.screens

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

/**
 * Steps back one item and hands every per-item state holder to dictationSectionMoveToIndex.
 */
internal class MoveToPreviousAction(
    private val safeIdx: Int,
    private val selectedWordBank: SnapshotStateList<Pair<Int, String>>,
    private val currentIndex: MutableIntState,
    private val userInput: MutableState<String>,
    private val checkedScore: MutableIntState,
    private val wordDiff: MutableState<List<Pair<String, Boolean>>>,
    private val showHintFa: MutableState<Boolean>,
    private val showTranscript: MutableState<Boolean>,
    private val replayTrigger: MutableIntState,
) : () -> Unit {
    override operator fun invoke() {
        // The target is clamped at 0, so on the first item this passes index 0 again instead of
        // -1. Because safeIdx is fixed at construction, the step is taken from the index as it was
        // when this instance was created.
        dictationSectionMoveToIndex(
            selectedWordBank,
            currentIndex,
            userInput,
            checkedScore,
            wordDiff,
            showHintFa,
            showTranscript,
            replayTrigger,
            (safeIdx - 1).coerceAtLeast(0),
        )
    }
}

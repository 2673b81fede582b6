/*
 * Advances the dictation screen to the next item as a no-argument callback, wrapping from the last
 * item back to the first. It computes the next index from safeIdx and the item count. It then
 * passes that index, along with every shared state holder it was built with, to
 * dictationSectionMoveToIndex.
 */
package ir.galvaren.app.ui.screens

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import ir.galvaren.app.data.local.DictationItemEntity

/** دکمهٔ بعدی: index + ۱ با wrap. */
internal class MoveToNextDictationItem(
    private val effectiveItems: List<DictationItemEntity>,
    private val safeIdx: Int,
    private val selectedWordBank: SnapshotStateList<Pair<Int, String>>,
    private val currentIndex: MutableIntState,
    private val userInput: MutableState<String>,
    private val checkedScore: MutableIntState,
    private val wordDiff: MutableState<List<Pair<String, Boolean>>>,
    private val showHintFa: MutableState<Boolean>,
    private val showTranscript: MutableState<Boolean>,
    private val replayTrigger: MutableIntState,
) : () -> Unit
{
    override fun invoke() {
        // With five items and safeIdx 4, next is (4 + 1) % 5 = 0. An empty list gives 0 directly,
        // because % by a size of zero would throw ArithmeticException.
        val next = if (effectiveItems.isEmpty()) 0 else (safeIdx + 1) % effectiveItems.size
        dictationSectionMoveToIndex(
            selectedWordBank,
            currentIndex,
            userInput,
            checkedScore,
            wordDiff,
            showHintFa,
            showTranscript,
            replayTrigger,
            next
        )
    }
}

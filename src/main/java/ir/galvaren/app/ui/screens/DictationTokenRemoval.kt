/*
 * Callback object that, when invoked, removes the first list entry equal to token, meaning the
 * same index and text.
 */
package ir.galvaren.app.ui.screens

import androidx.compose.runtime.snapshots.SnapshotStateList

internal class DictationTokenRemoval(
    private val selectedWordBank: SnapshotStateList<kotlin.Pair<Int, String>>,
    private val token: kotlin.Pair<Int, String>
) : () -> Unit {
    override fun invoke() {
        selectedWordBank.remove(token)
    }
}

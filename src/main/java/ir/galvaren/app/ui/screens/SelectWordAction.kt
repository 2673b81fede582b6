/*
 * Click callback that appends one word-bank token to the shared selection list, even if an equal
 * pair is already present.
 */
package ir.galvaren.app.ui.screens

import androidx.compose.runtime.snapshots.SnapshotStateList

internal class SelectWordAction(
    private val selectedWordBank: SnapshotStateList<Pair<Int, String>>,
    private val token: Pair<Int, String>,
) : () -> Unit {
    override operator fun invoke() {
        selectedWordBank.add(token)
    }
}

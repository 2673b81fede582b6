/*
 * Wraps a Compose int state as an (Int) -> Unit callback that stores each reported progress value.
 */
package ir.galvaren.app.ui.screens

import androidx.compose.runtime.MutableIntState

private class DownloadProgressUpdater(
    private val downloadProgress: MutableIntState,
) : (Int) -> Unit {
    override fun invoke(progress: Int) {
        downloadProgress.intValue = progress
    }
}

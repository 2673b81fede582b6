/*
 * Forwards each reported progress value unchanged into the shared MutableIntState, so observing
 * composables redraw.
 */
package ir.galvaren.app.ui.screens

import androidx.compose.runtime.MutableIntState

internal class DownloadProgressListener(
    private val downloadProgress: MutableIntState
) : (Int) -> Unit {
    override fun invoke(progress: Int) {
        downloadProgress.intValue = progress
    }
}

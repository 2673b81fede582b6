/*
 * Copies each progress value it receives into the shared int state, without any range check.
 */
package ir.galvaren.app.ui.screens

import androidx.compose.runtime.MutableIntState

private class DownloadProgressCallback(private val downloadProgress: MutableIntState) : ((Int) -> Unit) {
    override fun invoke(progress: Int) {
        downloadProgress.intValue = progress
    }
}

/*
 * Wraps a MutableIntState percentage as a lambda giving its fraction, so 40 reads as 0.4.
 */
package ir.galvaren.app.ui.screens

import androidx.compose.runtime.MutableIntState

private class DownloadProgressFraction(
    private val downloadProgress: MutableIntState
) : () -> Float {
    override fun invoke(): Float = downloadProgress.intValue / 100f
}

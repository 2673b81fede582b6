package ir.galvaren.app.ui.screens

import androidx.compose.runtime.MutableState

// Clears the previous scan message and starts a new scan.
private class ScanResetAction(
    private val scanStatusMsg: MutableState<String?>,
    private val isScanning: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // Null hides the previous result while the new scan runs.
        scanStatusMsg.value = null
        isScanning.value = true
    }
}

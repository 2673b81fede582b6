/*
 * Builds a callback that sets the shared page-flip flag back to false.
 */
package ir.galvaren.app.ui.screens

import androidx.compose.runtime.MutableState

private fun ResetPageFlip(isPageFlipped: MutableState<Boolean>): () -> Unit = { isPageFlipped.value = false }

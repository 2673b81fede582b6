/*
 * Builds a click callback that flips the shared show-all flag each time it runs.
 */
package ir.galvaren.app.ui.components

import androidx.compose.runtime.MutableState

internal fun ShowAllDefsToggle(showAllDefs: MutableState<Boolean>): () -> Unit = { showAllDefs.value = !showAllDefs.value }

/*
 * Builds a text-layout callback that saves each new layout into shared state, where tap handlers
 * look up characters.
 */
package ir.galvaren.app.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.TextLayoutResult

private fun StoreLayoutResult(layoutResult: MutableState<TextLayoutResult?>): (TextLayoutResult) -> Unit = { result -> layoutResult.value = result }

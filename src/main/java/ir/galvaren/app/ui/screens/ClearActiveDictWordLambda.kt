/*
 * A zero-argument callback that keeps one activeDictWord state and, on each call, passes that
 * state and null to clearActiveDictWord.
 */
package ir.galvaren.app.ui.screens

import androidx.compose.runtime.MutableState
import kotlin.jvm.internal.Lambda

internal class ClearActiveDictWordLambda(private val activeDictWord: MutableState<String?>) :
    Lambda<Unit>(0),
    () -> Unit {
    override fun invoke() {
        clearActiveDictWord(activeDictWord, null)
    }
}

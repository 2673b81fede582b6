/*
 * Callback that records option oIdx as the answer to question qIdx.
 */
package ir.galvaren.app.ui.screens

import androidx.compose.runtime.MutableState

internal class SelectQuizAnswerAction(
    private val qIdx: Int,
    private val oIdx: Int,
    private val selectedQuizAnswers: MutableState<Map<Int, Int>>,
) : () -> Unit {
    override fun invoke() {
        // A new map is assigned so Compose sees the change; a repeat answer replaces the old one,
        // e.g. {0=2} plus (0 to 1) gives {0=1}.
        this.selectedQuizAnswers.value =
            this.selectedQuizAnswers.value + (this.qIdx to this.oIdx)
    }
}

package ir.galvaren.app.ui.screens

import androidx.compose.runtime.MutableState

/**
 * Handler that clears the active dictionary word by setting it to null.
 */
class ClearActiveDictWord(
    private val activeDictWord: MutableState<String?>
) : () -> Unit {
    override operator fun invoke() {
        // Null is the cleared value, so calling this again changes nothing.
        setActiveDictWord(activeDictWord, null)
    }
}

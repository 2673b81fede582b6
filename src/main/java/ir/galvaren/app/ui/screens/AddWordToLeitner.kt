/*
 * Adds a dictionary entry to the Leitner box through the repository, then writes either a fixed
 * confirmation or the repository's error message into the shared leitnerMsg state.
 */
package ir.galvaren.app.ui.screens

import androidx.compose.runtime.MutableState

import ir.galvaren.app.data.local.RichDictEntry
import ir.galvaren.app.data.repository.ActionResult
import ir.galvaren.app.data.repository.GalvarenRepository

internal suspend fun addWordToLeitner(
  repository: GalvarenRepository,
  entry: RichDictEntry,
  chosenMeaning: String,
  leitnerMsg: MutableState<String?>
) {
  // Falls back to the contextual meaning and then to the translation, each only when the one
  // before it is blank.
  val effectiveMeaning = chosenMeaning.ifBlank {
    entry.contextualMeaning.ifBlank { entry.translation }
  }
  when (val r = repository.addWordToLeitner(
    entry.word,
    effectiveMeaning,
    entry.partOfSpeech,
    entry.ipaUs.trim('/'),
    entry.example
  )) {
    is ActionResult.Success -> leitnerMsg.value = "به جعبه لایتنر اضافه شد."
    is ActionResult.Error -> leitnerMsg.value = r.message
  }
}

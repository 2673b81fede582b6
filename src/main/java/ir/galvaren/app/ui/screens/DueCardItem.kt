package ir.galvaren.app.ui.screens

import android.speech.tts.TextToSpeech
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.unit.dp
import ir.galvaren.app.core.theme.LocalPlayColors
import ir.galvaren.app.data.local.UserWordEntity
import ir.galvaren.app.data.repository.GalvarenRepository
import ir.galvaren.app.ui.components.PlayTactileCard
import kotlinx.coroutines.CoroutineScope

/**
 * Shows only the first due word; an empty due list shows the empty-state card instead of a review
 * card.
 */
@Composable
private fun LazyItemScope.DueCardItem(
    dueWords: State<List<UserWordEntity>>,
    revealed: MutableState<Boolean>,
    tts: MutableState<TextToSpeech?>,
    scope: CoroutineScope,
    repository: GalvarenRepository,
) {
    val play = LocalPlayColors.current
    val activeCard = dueWords.value.firstOrNull()
    if (activeCard == null) {
        PlayTactileCard(cornerRadius = 20.dp) { EmptyCardContent(play) }
    } else {
        // Tapping flips revealed, and selected mirrors it, so the card stays highlighted while the
        // answer is visible.
        PlayTactileCard(cornerRadius = 22.dp, selected = revealed.value, onClick = { revealed.value = !revealed.value }) {
            LeitnerCardContent(activeCard, play, revealed, dueWords, tts, scope, repository)
        }
    }
}

/*
 * Renders the Leitner review card as a lazy list item, showing only the first word of the due
 * list. The caller owns all state, and DueCardItem passes it to LeitnerCardContent unchanged: the
 * due list, the revealed flag, the text-to-speech holder, the coroutine scope and the repository.
 * LeitnerCardContent builds the small action classes from that state and uses them as click
 * handlers. Tapping the card toggles the revealed flag, and the reveal button only sets it. Either
 * answer clears the flag before launching the repository review in the given scope, and whichever
 * word is first in the due list at the next recomposition becomes the active card.
 */
package ir.galvaren.app.ui.screens

import android.speech.tts.TextToSpeech
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import ir.galvaren.app.core.theme.LocalPlayColors
import ir.galvaren.app.core.theme.PlayExtendedColors
import ir.galvaren.app.data.local.UserWordEntity
import ir.galvaren.app.data.repository.GalvarenRepository
import ir.galvaren.app.ui.components.MascotMood
import ir.galvaren.app.ui.components.Play3DButton
import ir.galvaren.app.ui.components.PlayMascotCanvas
import ir.galvaren.app.ui.components.PlayOutlined3DButton
import ir.galvaren.app.ui.components.PlayTactileCard
import kotlinx.coroutines.CoroutineScope

/**
 * Chooses the card face from the first due word. An empty list gives the empty face with no click
 * handler, so the revealed flag cannot change while nothing is due.
 */
@Composable
internal fun LazyItemScope.DueCardItem(
    dueWords: State<List<UserWordEntity>>,
    revealed: MutableState<Boolean>,
    tts: MutableState<TextToSpeech?>,
    scope: CoroutineScope,
    repository: GalvarenRepository,
) {
    val play = LocalPlayColors.current
    // firstOrNull keeps an empty list from throwing. With due words [a, b, c] only a is shown, and
    // b appears once a is no longer first.
    val activeCard = dueWords.value.firstOrNull()
    if (activeCard == null) {
        PlayTactileCard(cornerRadius = 20.dp) { EmptyCardContent(play) }
    } else {
        // The card is drawn as selected while revealed, and a tap toggles the flag, so a second
        // tap hides the meaning again without saving any review.
        PlayTactileCard(cornerRadius = 22.dp, selected = revealed.value, onClick = { revealed.value = !revealed.value }) {
            LeitnerCardContent(activeCard, play, revealed, dueWords, tts, scope, repository)
        }
    }
}

/** The face of the due card when nothing is due. */
@Composable
private fun EmptyCardContent(play: PlayExtendedColors) {
    Column(
        modifier = Modifier.fillMaxWidth().padding(22.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        PlayMascotCanvas(mood = MascotMood.LEITNER_BOXES, modifier = Modifier.size(80.dp))
        Text("فعلاً واژه‌ای برای مرور نیست.", fontWeight = FontWeight.Bold, color = play.primaryAction)
    }
}

/**
 * The due card: the count, the word and its pronunciation, then either the reveal button or the
 * meaning with the two answers. An answer hides the meaning again and saves the review.
 */
@Composable
private fun LeitnerCardContent(
    activeCard: UserWordEntity,
    play: PlayExtendedColors,
    revealed: MutableState<Boolean>,
    dueWords: State<List<UserWordEntity>>,
    tts: MutableState<TextToSpeech?>,
    scope: CoroutineScope,
    repository: GalvarenRepository,
) {
    Column(
        modifier = Modifier.fillMaxWidth().padding(20.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            DueCountLabel(dueWords)
            // A new SpeakWordAction is built on each recomposition, so it is bound to the word
            // shown at that moment.
            IconButton(onClick = SpeakWordAction(activeCard, tts)) { SpeakIcon(play) }
        }
        Text(activeCard.word, style = MaterialTheme.typography.headlineMedium, fontWeight = FontWeight.Black)
        // Reading revealed.value here makes this branch recompose whenever the card click or an
        // action changes the flag.
        if (revealed.value) {
            Text(activeCard.meaning, style = MaterialTheme.typography.titleMedium)
            // A blank example, including one made only of spaces, is skipped rather than shown as
            // an empty line.
            if (activeCard.exampleSentence.isNotBlank()) {
                Text(activeCard.exampleSentence, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
            // Both answer buttons take weight 1f, so they split the row width equally.
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                // The forgotten answer passes false to the repository review and the remembered
                // one passes true; both capture the card shown in this composition.
                PlayOutlined3DButton(
                    onClick = ReviewForgottenAction(scope, revealed, repository, activeCard),
                    modifier = Modifier.weight(1f),
                    accent = play.errorAction,
                ) { Text("یادم نبود") }
                Play3DButton(
                    onClick = ReviewRememberedAction(scope, revealed, repository, activeCard),
                    modifier = Modifier.weight(1f),
                ) { Text("یادم بود") }
            }
        } else {
            // This button only sets the flag to true, unlike the card tap, which toggles it.
            Play3DButton(
                onClick = RevealCardAction(revealed),
                modifier = Modifier.fillMaxWidth(),
                color = play.secondaryAction,
                lip = play.secondaryLip,
            ) { Text("نمایش معنی") }
        }
    }
}

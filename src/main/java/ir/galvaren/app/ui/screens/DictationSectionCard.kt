/*
 * Renders one dictation item as lazy-list content: a header row of toggle and delete buttons,
 * optional hint and transcript panels, an audio bar, an input area chosen by inputMode, and a
 * submit button. All state is hoisted, so the card only reads and writes the holders passed in,
 * and any toggle here recomposes every other reader of that holder. Deleting and submitting both
 * run in the given coroutine scope, and both end by moving currentIndex and calling volumePon on
 * the player. Submitting scores the answer, records it, waits 1.5 s, advances, and then clears the
 * per-item input state.
 */
package ir.galvaren.app.ui.screens

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.media3.exoplayer.ExoPlayer
import ir.galvaren.app.core.auth.UserSession
import ir.galvaren.app.core.theme.PlayExtendedColors
import ir.galvaren.app.data.local.DictationItemEntity
import ir.galvaren.app.data.repository.GalvarenRepository
import ir.galvaren.app.ui.components.PlayTactileCard
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import android.speech.tts.TextToSpeech

// ── PlayTactileCard: کارت دیکته ──────────────
private class DictationSectionCard(
    private val activeItem: DictationItemEntity?,
    private val limitReached: Boolean,
    private val play: PlayExtendedColors,
    private val dailyUsed: Int,
    private val session: State<UserSession>,
    private val isLoadingFeed: MutableState<Boolean>,
    private val feedError: MutableState<String?>,
    private val playbackSpeed: MutableFloatState,
    private val replayTrigger: MutableIntState,
    private val exoPlayer:ExoPlayer,
    private val tts: MutableState<TextToSpeech>,
    private val showHintFa: MutableState<Boolean>,
    private val showTranscript: MutableState<Boolean>,
    private val inputMode: MutableState<String>,
    private val userInput: MutableState<String>,
    private val selectedWordBank: SnapshotStateList<Pair<Int, String>>,
    private val shuffledWordBank:List<Pair<Int, String>>,
    private val scope: CoroutineScope,
    private val wordDiff: MutableState<List<Pair<String,Boolean>>>,
    private val checkedScore: MutableIntState,
    private val repository: GalvarenRepository,
    private val safeIdx:Int,
    private val currentIndex: MutableIntState,
    private val effectiveItems:List<DictationItemEntity>
) : @Composable LazyItemScope.() -> Unit {
    /**
     * The class is itself the item content lambda: invoke ignores its LazyItemScope argument and
     * builds everything inside a PlayTactileCard with 18dp corners.
     */
    override fun invoke(p1: LazyItemScope) =
        PlayTactileCard(
        cornerRadius = 18.dp,
    ) {
        // ── هدر دکمه‌ها ──────────────────────────────────────
        Row(
            modifier = Modifier.fillMaxWidth().padding(bottom = 10.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // برای کاربر رایگان: دکمه خرید آپشن شنیدن
            if (session.value.isFreeUser) {
                // Shown only to free users; it gets the current replay count and TTS engine values
                // rather than their holders, and reading them here subscribes this card to their
                // changes.
                DictationListeningPurchaseOption(
                    item = activeItem,
                    limitReached = limitReached,
                    playbackSpeed = playbackSpeed,
                    replayTrigger = replayTrigger.intValue,
                    exoPlayer = exoPlayer,
                    tts = tts.value,
                    play = play
                )
            }

            // The gap collapses to 0dp for non-free users, since no purchase button comes before
            // the translation button.
            Spacer(Modifier.width(if (session.value.isFreeUser) 8.dp else 0.dp))

            // دکمه ترجمه
            DictationFaButton(
                text = if (showHintFa.value) "پنهان" else "ترجمه",
                accentColor = play.sunsetOrange,
                isOutlined = true,
                onClick = { showHintFa.value = !showHintFa.value }
            )

            Spacer(Modifier.width(8.dp))

            // The transcript toggle follows the same pattern as the translation toggle: its label
            // switches to "پنهان" while the panel is open.
            DictationFaButton(
                text = if (showTranscript.value) "پنهان" else "متن",
                accentColor = play.skyBlue,
                isOutlined = true,
                onClick = { showTranscript.value = !showTranscript.value }
            )

            // weight(1f) takes the leftover row width, which pushes the delete button to the far
            // end.
            Spacer(Modifier.weight(1f))

            // دکمه حذف
            DictationFaButton(
                text = "حذف",
                accentColor = play.softPink,
                isOutlined = true,
                onClick = {
                    scope.launch {
                        // The player, TTS and index change only after the repository call
                        // succeeds; on failure the item stays and feedError receives the result of
                        // mapToPersianMessage.
                        runCatching {
                            repository.hideDictationItemFromFeed(safeIdx)
                        }.onSuccess {
                            // The player and TTS are stopped and cleared first, so the removed
                            // item's audio does not keep playing after the index moves.
                            exoPlayer.stop()
                            exoPlayer.clearMediaItems()
                            tts.value.stop()
                            // The index stays put unless it was on the last item, in which case it
                            // steps back one, and it never drops below 0. Example: with 5 items,
                            // safeIdx 4 gives min(4, 3) = 3 and safeIdx 2 stays 2; with 1 item,
                            // min(0, -1) = -1 is raised to 0.
                            currentIndex.value = safeIdx.coerceAtMost(effectiveItems.size - 2).coerceAtLeast(0)
                            exoPlayer.volumePon(activeItem?.audioEnabled != false, "dictationHideItem")
                        }.onFailure {
                            feedError.value = it.mapToPersianMessage()
                        }
                    }
                }
            )
        }

        if (showHintFa.value) {
            // In "words" mode the hint text is used; any other mode uses the translation and falls
            // back to the hint when the translation is blank. The trimmed result is drawn only
            // when it is not blank.
            val hintText = when (inputMode.value) {
                "words" -> activeItem.dictationHintText()
                else -> activeItem.dictationTranslationText().ifBlank { activeItem.dictationHintText() }
            }.trim()

            if (hintText.isNotBlank()) {
                DictationTextPanel(text = hintText)
            }
        }

        if (showTranscript.value) {
            // Unlike the hint, the transcript panel always appears when toggled on, showing a
            // fixed fallback line when the transcript is blank.
            DictationTextPanel(
                text = activeItem.dictationTranscriptText().ifBlank { "متن اصلی موجود نیست." }
            )
        }

        // ── نوار صوتی کامل ──
        if (limitReached) {
            // The full audio bar and the speed controls render only while limitReached is true;
            // the bar gets the speed as a plain float, while the controls get the holder so they
            // can change it.
            DictationAudioBar(
                item          = activeItem,
                playbackSpeed = playbackSpeed.floatValue,
                replayTrigger = replayTrigger.intValue,
                exoPlayer     = exoPlayer,
                tts           = tts.value,
                play          = play
            )
            DictationSpeedControls(playbackSpeed)
        }

        Spacer(Modifier.height(14.dp))

        // "words" shows the word bank and "typing" shows a text field, while "listen" and any
        // unrecognised mode show only a label.
        when (inputMode.value) {
            "words"   -> DictationWordBankInput(selectedWordBank, shuffledWordBank)
            "listen"  -> Text("شنیدن", color = play.skyBlue)
            "typing"  -> DictationInputField(userInput)
            else       -> Text("شنیدن", color = play.skyBlue)
        }

        Spacer(Modifier.height(18.dp))
        // The button is enabled only when limitReached is true and the active item has a non-blank
        // audioUrl, and a click does nothing in "listen" mode.
        DictationSubmitButton(
            onClick = {
                if (inputMode.value == "listen") return@DictationSubmitButton
                val correct = activeItem?.audioTranscript.orEmpty()
                val wasCorrect = if (inputMode.value == "words") {
                    // In word mode the chosen words are joined with single spaces and both sides
                    // pass through normText before the equality check, so the order in which words
                    // were selected matters.
                    selectedWordBank.joinToString(" ") { it.second }.normText() ==
                            correct.normText()
                } else {
                    // Typing mode compares the input against the transcript the same way. The
                    // score is 100 on a match and 65 otherwise, and wordDiff is filled only in
                    // word mode.
                    userInput.value.normText() == correct.normText()
                }
                wordDiff.value = if (inputMode.value == "words")
                    diffWord(selectedWordBank.joinToString(" ") { it.second }, correct)
                else emptyList()
                checkedScore.value = if (wasCorrect) 100 else 65
                scope.launch {
                    // runCatching swallows recording failures, so the delay and advance still
                    // happen. Nothing is recorded when the item or its id is null, and a blank
                    // userInput is sent as the literal "words".
                    runCatching {
                        activeItem?.id?.let {
                            repository.recordDictationAttempt(
                                it,
                                checkedScore.value,
                                userInput.value.ifBlank { "words" }
                            )
                        }
                    }
                    // ── auto-advance بعد ۱.۵ ثانیه ────────
                    kotlinx.coroutines.delay(1500)
                    // The index moves forward but is capped at the last item, so at the end it
                    // stays put: with 5 items, index 4 becomes 5 and is capped back to 4.
                    currentIndex.value =
                        (currentIndex.value + 1).coerceAtMost(effectiveItems.size - 1)
                    // volumePon receives true unless the newly current item exists and has
                    // audioEnabled set to false.
                    exoPlayer.volumePon(
                        effectiveItems.getOrNull(
                            currentIndex.value
                        )?.audioEnabled != false, "dictationSubmitNext"
                    )
                    // Per-item state is reset after advancing, so the next item opens with empty
                    // input, no diff and both panels hidden.
                    userInput.value = ""
                    selectedWordBank.clear()
                    wordDiff.value = emptyList()
                    showHintFa.value = false
                    showTranscript.value = false
                }
            },
            enabled = limitReached && activeItem?.audioUrl?.isNotBlank() == true,
            play = play
        )
        Spacer(Modifier.height(14.dp))
    }
}

/*
 * Builds the practice screen as two tabs, each a self-contained composable section with its own
 * remembered state, players and text-to-speech engine. Dictation follows the repository's Room
 * list of sentences and filters it by source and level. It plays a sentence's media through an
 * ExoPlayer or reads it with TTS, and grades a typed or word-bank answer; SessionManager's daily
 * allowance gates playing and checking. Shadowing fetches a video catalog, parses the chosen
 * video's timed sentences, and runs a LaunchedEffect that plays one sentence at a time with
 * repeats, a countdown pause and optional auto-advance, beside voice recording, translation and
 * server evaluation. Button behaviour lives in small action objects and content lambdas that
 * receive the states they change.
 */
package ir.galvaren.app.ui.screens

import android.media.MediaPlayer
import android.media.MediaRecorder
import android.speech.tts.TextToSpeech
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Pause
import androidx.compose.material.icons.rounded.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackParameters
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import ir.galvaren.app.core.auth.SessionManager
import ir.galvaren.app.core.theme.LocalPlayColors
import ir.galvaren.app.core.theme.PlayExtendedColors
import ir.galvaren.app.data.remote.ApiClient
import ir.galvaren.app.data.repository.ActionResult
import ir.galvaren.app.data.repository.GalvarenRepository
import ir.galvaren.app.data.repository.ShadowingEvaluation
import ir.galvaren.app.data.repository.SuggestedShadowingVideo
import ir.galvaren.app.ui.components.Play3DButton
import ir.galvaren.app.ui.components.PlayOutlined3DButton
import ir.galvaren.app.ui.components.PlayTactileCard
import java.io.File
import java.util.Locale
import kotlin.math.ceil
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first

/**
 * The practice hub: a shadowing studio and a dictation studio on two tabs. Each section owns its
 * players, so switching tabs releases the other one's.
 */
@Composable
fun PracticeHubScreen(repository: GalvarenRepository, sessionManager: SessionManager) {
    val play = LocalPlayColors.current
    // 0 shows shadowing. Any other value falls to the else branch and shows dictation.
    val selectedTab = remember { mutableIntStateOf(0) }
    Column(modifier = Modifier.fillMaxSize()) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 10.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // The action is remembered, so the button gets the same instance on every
            // recomposition instead of a new one per frame.
            PlayOutlined3DButton(
                onClick = remember { SelectFirstTabAction(selectedTab) },
                modifier = Modifier.weight(1f),
                selected = selectedTab.intValue == 0,
                accent = play.primaryAction,
                content = ShadowingTabLabel,
            )
            PlayOutlined3DButton(
                onClick = remember { SelectSecondTabAction(selectedTab) },
                modifier = Modifier.weight(1f),
                selected = selectedTab.intValue == 1,
                accent = play.secondaryAction,
                content = DictationTabLabel,
            )
        }
        // Only one section is in composition at a time, so the one left behind runs its
        // DisposableEffect cleanup when the tab changes.
        if (selectedTab.intValue == 0) {
            ShadowingSection(repository)
        } else {
            DictationSection(repository, sessionManager)
        }
    }
}

// ── Dictation ────────────────────────────────────────────────────────────

/** The value sent to the feed (matched against sourceType or mediaType) and its label. */
internal val DICTATION_SOURCES: List<Pair<String, String>> = listOf(
    "all" to "همه",
    "audio" to "صوتی",
    "video" to "فیلم و سریال",
)

/** The first entry asks for every level; fetchDictationFeed sends it as "all". */
internal val DICTATION_LEVELS: List<String> = listOf("همه", "A1", "A2", "B1", "B2", "C1")

/** Lower-case words without punctuation, so "I'll call you." gives [i'll, call, you]. */
internal fun normalizeWords(text: String): List<String> =
    text.lowercase(Locale.US)
        .replace('’', '\'')
        .split(Regex("\\s+"))
        .map { it.replace(Regex("[^a-z0-9']"), "") }
        .filter { it.isNotBlank() }

/**
 * Accessors for single fields of DictationSection's states. In the checked score, -1 means "not
 * checked yet" and 0..100 is a result.
 */
internal fun dictationSectionGetCheckedScore(state: MutableIntState): Int = state.intValue
internal fun dictationSectionGetReplayTrigger(state: MutableIntState): Int = state.intValue
internal fun dictationSectionSetReplayTrigger(state: MutableIntState, value: Int) { state.intValue = value }
internal fun dictationSectionSetPlaybackSpeed(state: MutableFloatState, value: Float) { state.floatValue = value }
internal fun dictationSectionGetTts(state: MutableState<TextToSpeech?>): TextToSpeech? = state.value
internal fun dictationSectionSetInputMode(state: MutableState<String>, value: String) { state.value = value }
internal fun dictationSectionSetUserInput(state: MutableState<String>, value: String) { state.value = value }
internal fun dictationSectionGetShowHintFa(state: MutableState<Boolean>): Boolean = state.value
internal fun dictationSectionSetShowHintFa(state: MutableState<Boolean>, value: Boolean) { state.value = value }
internal fun dictationSectionGetShowTranscript(state: MutableState<Boolean>): Boolean = state.value
internal fun dictationSectionSetShowTranscript(state: MutableState<Boolean>, value: Boolean) { state.value = value }

/**
 * Opens sentence [target] with a clean slate: no answer, picked words, diff or open panels, and an
 * unchecked score (-1). The replay trigger is bumped, so a video sentence plays again.
 */
internal fun dictationSectionMoveToIndex(
    selectedWordBank: SnapshotStateList<Pair<Int, String>>,
    currentIndex: MutableIntState,
    userInput: MutableState<String>,
    checkedScore: MutableIntState,
    wordDiff: MutableState<List<Pair<String, Boolean>>>,
    showHintFa: MutableState<Boolean>,
    showTranscript: MutableState<Boolean>,
    replayTrigger: MutableIntState,
    target: Int,
) {
    // target is not clamped here. DictationSection clamps it when reading, so target 5 with 3
    // sentences shows the third.
    currentIndex.intValue = target
    userInput.value = ""
    selectedWordBank.clear()
    wordDiff.value = emptyList()
    // -1 hides the score and diff block, which renders only for scores of 0 or more.
    checkedScore.intValue = -1
    showHintFa.value = false
    showTranscript.value = false
    // The replay effect is keyed on this counter, so incrementing it reruns the effect even when
    // target equals the current index.
    replayTrigger.intValue += 1
}

/**
 * The free tier's 20 sentences a day, checked where a sentence is started (played or checked):
 * once they are used, the refusal goes to [limitMsg] and nothing starts.
 */
private fun dictationStartAllowed(sessionManager: SessionManager, limitMsg: MutableState<String?>): Boolean {
    // When the allowance remains, limitMsg is left as it is and the caller goes ahead.
    if (sessionManager.canDoDictationToday()) return true
    limitMsg.value = "در حالت رایگان روزانه ۲۰ جمله دیکته تمرین می‌شود. برای تمرین نامحدود اشتراک تهیه کنید."
    return false
}

/**
 * The dictation studio: sentences by source and level, heard at normal or slow speed (TTS when a
 * sentence has no audio), answered by keyboard or word bank and checked word by word.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun DictationSection(repository: GalvarenRepository, sessionManager: SessionManager) {
    val context = LocalContext.current
    val play = LocalPlayColors.current
    val scope = rememberCoroutineScope()

    // Starts on the first entries, "all" and the every-level label, so the first feed request and
    // the filter below cover everything.
    val selectedSource = remember { mutableStateOf(DICTATION_SOURCES.first().first) }
    val selectedLevel = remember { mutableStateOf(DICTATION_LEVELS.first()) }
    val showFilters = remember { mutableStateOf(false) }
    val isLoadingFeed = remember { mutableStateOf(false) }
    val feedError = remember { mutableStateOf<String?>(null) }
    val limitMsg = remember { mutableStateOf<String?>(null) }

    // Room holds the seeded sentences and every fetched feed, so the studio also works offline.
    val items by remember { repository.observeDictationItems() }.collectAsState(initial = emptyList())
    // Recomputed on every recomposition. Source "all" passes everything, and any other source
    // matches either sourceType or mediaType. Level matching ignores case, so an item at "b1"
    // passes the "B1" filter.
    val effectiveItems = items.filter { item ->
        val source = selectedSource.value
        (source == "all" || item.sourceType == source || item.mediaType == source) &&
            (selectedLevel.value == DICTATION_LEVELS.first() || item.level.equals(selectedLevel.value, ignoreCase = true))
    }
    val currentIndex = remember { mutableIntStateOf(0) }
    // Clamps without writing back. With 0 sentences the range is 0..0 and getOrNull gives null;
    // with 3 sentences and index 7 it reads index 2.
    val safeIdx = currentIndex.intValue.coerceIn(0, (effectiveItems.size - 1).coerceAtLeast(0))
    val activeItem = effectiveItems.getOrNull(safeIdx)
    // Recomputed each recomposition. The replay effect plays only when this is non-blank, so
    // sentences with only audio are never auto-played.
    val resolvedVideoUrl = ApiClient.resolveMediaUrl(activeItem?.videoUrl)

    // Only "wordbank" shows the word bank; "keyboard" and any other value show the text field.
    val inputMode = remember { mutableStateOf("keyboard") }
    val userInput = remember { mutableStateOf("") }
    // Holds (position, word) pairs, so `in` tells two copies of the same word apart, for example
    // (1, "the") and (4, "the").
    val selectedWordBank = remember { mutableStateListOf<Pair<Int, String>>() }
    // The sentence's words without their punctuation, numbered so that equal words stay apart.
    val shuffledWordBank = remember(activeItem?.id) {
        activeItem?.sentence.orEmpty().split(Regex("\\s+"))
            .map { word -> word.trim { !it.isLetterOrDigit() && it != '\'' } }
            .filter { it.isNotBlank() }
            .mapIndexed { i, word -> i to word }
            .shuffled()
    }
    // Each pair is a word and whether it was right. The result row colours it primary when right
    // and error when wrong.
    val wordDiff = remember { mutableStateOf<List<Pair<String, Boolean>>>(emptyList()) }
    val checkedScore = remember { mutableIntStateOf(-1) }
    val showHintFa = remember { mutableStateOf(false) }
    val showTranscript = remember { mutableStateOf(false) }
    val replayTrigger = remember { mutableIntStateOf(0) }
    // 1f means normal speed. The slow button counts as selected for any other value.
    val playbackSpeed = remember { mutableFloatStateOf(1f) }
    val tts = remember { mutableStateOf<TextToSpeech?>(null) }
    // One player for the section's lifetime, handed to the dispose effect below with the TTS
    // engine.
    val exoPlayer = remember { ExoPlayer.Builder(context).build() }

    DisposableEffect(Unit) {
        // The init callback runs after the constructor returns and reads tts.value, which the next
        // line has filled by then. If init fails, no language is set.
        val engine = TextToSpeech(context) { status ->
            if (status == TextToSpeech.SUCCESS) tts.value?.setLanguage(Locale.US)
        }
        tts.value = engine
        // The call is the effect's last expression, so it is the cleanup that runs when the
        // section leaves composition.
        DictationSectionDisposeEffect(exoPlayer, engine)
    }

    // Each source or level asks the server for sentences not completed yet; they land in Room,
    // which the list above follows. Completed ones are left out so their row keeps isCompleted.
    LaunchedEffect(selectedSource.value, selectedLevel.value) {
        // Each new filter starts at its first sentence; otherwise the old index would carry over,
        // clamped to the new list.
        currentIndex.intValue = 0
        isLoadingFeed.value = true
        // first() takes one snapshot of the Room list. Ids of completed sentences go to the server
        // so they can be left out of the feed.
        val completedIds = repository.observeDictationItems().first().filter { it.isCompleted }.map { it.id }
        val result = repository.fetchDictationFeed(completedIds, 25, selectedLevel.value, selectedSource.value)
        // The `as?` cast gives null on Success, so a good fetch clears an earlier error. The error
        // shows only while no sentence is available.
        feedError.value = (result as? ActionResult.Error)?.message
        isLoadingFeed.value = false
    }

    // The sentence's audio, else its video's sound, waits in the player for the speed buttons.
    LaunchedEffect(activeItem?.id) {
        // Audio is preferred, with the video's URL as fallback. With neither, the media items are
        // cleared, so the last sentence's media cannot replay and mediaItemCount drops to 0.
        val url = ApiClient.resolveMediaUrl(activeItem?.audioUrl) ?: resolvedVideoUrl
        if (url != null) {
            exoPlayer.setMediaItem(MediaItem.fromUri(url))
            // Prepares without playing. Sound starts only from the speed buttons or the replay
            // effect.
            exoPlayer.prepare()
        } else {
            exoPlayer.clearMediaItems()
        }
    }

    // A video sentence plays from the start whenever the speed buttons or a move bump the trigger.
    LaunchedEffect(replayTrigger.intValue) {
        // trigger > 0 skips the initial 0. A video URL and a loaded media item must both exist.
        // The allowance is checked directly here, so a refused replay sets no limit message.
        if (replayTrigger.intValue > 0 && !resolvedVideoUrl.isNullOrBlank() && exoPlayer.mediaItemCount > 0 &&
            sessionManager.canDoDictationToday()
        ) {
            // Speed is applied before the seek and play, so the slow button's rate is used from
            // the first word.
            exoPlayer.playbackParameters = PlaybackParameters(playbackSpeed.floatValue)
            exoPlayer.seekTo(0)
            exoPlayer.play()
        }
    }

    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        item { DictationSectionItemContent(selectedSource, play, showFilters, selectedLevel) }
        item {
            PlayTactileCard(cornerRadius = 18.dp) {
                Column(
                    modifier = Modifier.padding(16.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    if (activeItem == null) {
                        Text(
                            when {
                                // Loading text wins. After loading, the fetch error is shown if
                                // there was one, else the no-results text.
                                isLoadingFeed.value -> "در حال دریافت جمله‌ها..."
                                else -> feedError.value ?: "تمرینی برای این فیلتر یافت نشد."
                            },
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    } else {
                        // Shows the position 1-based, for example "2/25" for safeIdx 1 of 25
                        // sentences.
                        Text(
                            "${activeItem.sourceTitle} • ${activeItem.level} • ${safeIdx + 1}/${effectiveItems.size}",
                            color = play.secondaryAction,
                            fontWeight = FontWeight.Bold,
                            style = MaterialTheme.typography.labelLarge,
                        )

                        // Listen, Persian hint and transcript
                        Row(
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            PlayOutlined3DButton(
                                onClick = {
                                    if (dictationStartAllowed(sessionManager, limitMsg)) {
                                        // The action object is built and invoked on the spot. The
                                        // allowance is checked first, so an over-limit tap only
                                        // sets the message.
                                        PlayNormalSpeedAction(resolvedVideoUrl, activeItem, exoPlayer, playbackSpeed, replayTrigger, tts)()
                                    }
                                },
                                modifier = Modifier.weight(1f),
                                selected = playbackSpeed.floatValue == 1f,
                                accent = play.primaryAction,
                                horizontalPadding = 8.dp,
                                content = NormalSpeedButtonContent,
                            )
                            PlayOutlined3DButton(
                                onClick = {
                                    if (dictationStartAllowed(sessionManager, limitMsg)) {
                                        PlaySlowSpeedAction(resolvedVideoUrl, activeItem, exoPlayer, playbackSpeed, replayTrigger, tts)()
                                    }
                                },
                                modifier = Modifier.weight(1f),
                                selected = playbackSpeed.floatValue != 1f,
                                accent = play.secondaryAction,
                                horizontalPadding = 8.dp,
                                content = SlowSpeedButtonContent,
                            )
                            // A new toggle action is built on each recomposition, bound to the
                            // same state.
                            PlayOutlined3DButton(
                                onClick = ToggleHintAction(showHintFa),
                                selected = showHintFa.value,
                                accent = play.purpleAccent,
                                horizontalPadding = 10.dp,
                                content = HintToggleIcon,
                            )
                            PlayOutlined3DButton(
                                onClick = ToggleTranscriptAction(showTranscript),
                                selected = showTranscript.value,
                                accent = play.tealAccent,
                                horizontalPadding = 10.dp,
                                content = { TranscriptToggleIconContent(showTranscript)(this) },
                            )
                        }
                        // Shown only when toggled on and the sentence has a Persian translation. A
                        // blank translation shows nothing even when toggled.
                        if (showHintFa.value && activeItem.translationFa.isNotBlank()) {
                            Text(activeItem.translationFa, color = play.purpleAccent, fontWeight = FontWeight.Bold)
                        }
                        if (showTranscript.value) {
                            Text(activeItem.sentence, color = play.tealAccent, fontWeight = FontWeight.Bold)
                        }

                        // Answer: typed, or built from the word bank
                        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            PlayOutlined3DButton(
                                onClick = SetKeyboardInputModeAction(inputMode),
                                modifier = Modifier.weight(1f),
                                selected = inputMode.value == "keyboard",
                                height = 40.dp,
                            ) { Text("تایپ", fontWeight = FontWeight.Bold) }
                            PlayOutlined3DButton(
                                onClick = SetWordBankInputModeAction(inputMode),
                                modifier = Modifier.weight(1f),
                                selected = inputMode.value == "wordbank",
                                height = 40.dp,
                            ) { Text("بانک واژه", fontWeight = FontWeight.Bold) }
                        }
                        // Word-bank mode shows the picked words in the bordered box above, and the
                        // shuffled chips to pick from below.
                        if (inputMode.value == "wordbank") {
                            Surface(
                                modifier = Modifier.fillMaxWidth(),
                                shape = RoundedCornerShape(12.dp),
                                border = BorderStroke(1.dp, play.cardBorder),
                            ) { WordBankFlowContent(selectedWordBank, play)() }
                            FlowRow(
                                horizontalArrangement = Arrangement.spacedBy(6.dp),
                                verticalArrangement = Arrangement.spacedBy(6.dp),
                            ) {
                                // A chip is disabled once its exact (position, word) pair is in
                                // the picked list. Tapping it hands that pair to SelectWordAction.
                                shuffledWordBank.forEach { token ->
                                    val isUsed = token in selectedWordBank
                                    Surface(
                                        modifier = Modifier
                                            .clip(RoundedCornerShape(10.dp))
                                            .clickable(enabled = !isUsed, onClick = SelectWordAction(selectedWordBank, token)),
                                        shape = RoundedCornerShape(10.dp),
                                        border = BorderStroke(1.5.dp, play.cardBorder),
                                    ) { WordBankChipLabel(token, isUsed, play)() }
                                }
                            }
                    } else {
                            // Typed text lives in its own state, apart from the word bank, so
                            // switching modes keeps both answers.
                            OutlinedTextField(
                                value = userInput.value,
                                onValueChange = UserInputChangeAction(userInput),
                                modifier = Modifier.fillMaxWidth(),
                                label = { Text("آنچه می‌شنوید را بنویسید") },
                                shape = RoundedCornerShape(12.dp),
                            )
                        }

                        Play3DButton(
                            onClick = {
                                if (dictationStartAllowed(sessionManager, limitMsg)) {
                                    // The check action receives the input mode alongside both the
                                    // typed text and the picked words, plus the states that show
                                    // the score and diff.
                                    DictationCheckAction(
                                        selectedWordBank, activeItem, scope, inputMode, userInput,
                                        wordDiff, checkedScore, repository,
                                    )()
                                }
                            },
                            modifier = Modifier.fillMaxWidth(),
                            content = CheckDictationButtonContent,
                        )
                        // Shown whenever set, under the check button.
                        limitMsg.value?.let { Text(it, color = play.errorAction, fontWeight = FontWeight.Bold) }

                        // The checked answer: the sentence's words, each coloured by whether it was right
                        if (checkedScore.intValue >= 0) {
                            // 70 or above is coloured as a pass; for example 70 is primary and 69
                            // is error.
                            Text(
                                "امتیاز شما: ${checkedScore.intValue}٪",
                                color = if (checkedScore.intValue >= 70) play.primaryAction else play.errorAction,
                                fontWeight = FontWeight.Black,
                            )
                            FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                                wordDiff.value.forEach { (word, correct) ->
                                    Text(
                                        word,
                                        color = if (correct) play.primaryAction else play.errorAction,
                                        fontWeight = FontWeight.Bold,
                                    )
                                }
                            }
                        }

                        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            // Receives the clamped safeIdx, not the raw index, so "previous" steps
                            // from the sentence actually shown.
                            PlayOutlined3DButton(
                                onClick = MoveToPreviousAction(
                                    safeIdx, selectedWordBank, currentIndex, userInput, checkedScore,
                                    wordDiff, showHintFa, showTranscript, replayTrigger,
                                ),
                                modifier = Modifier.weight(1f),
                                content = DictationPreviousButtonContent,
                            )
                            // Receives the filtered list so it can bound the move by its size. The
                            // label reads checkedScore.
                            PlayOutlined3DButton(
                                onClick = MoveToNextDictationItem(
                                    effectiveItems, safeIdx, selectedWordBank, currentIndex, userInput,
                                    checkedScore, wordDiff, showHintFa, showTranscript, replayTrigger,
                                ),
                                modifier = Modifier.weight(1f),
                                accent = play.primaryAction,
                                content = { NextButtonContent(checkedScore)(this) },
                            )
                        }
                    }
                }
            }
        }
    }
}

// ── Shadowing ────────────────────────────────────────────────────────────

/** A choice in a row of pills: the selected one is tinted and outlined in [selectedTextColor]. */
@Composable
internal fun ShadowingSettingPill(
    label: String,
    selected: Boolean,
    selectedTextColor: Color,
    outlineColor: Color,
    onClick: () -> Unit,
) {
    // Clipping before clickable keeps the touch ripple inside the rounded shape. A selected pill
    // is filled with its colour at 12% alpha.
    Surface(
        modifier = Modifier.clip(RoundedCornerShape(12.dp)).clickable(onClick = onClick),
        shape = RoundedCornerShape(12.dp),
        color = if (selected) selectedTextColor.copy(alpha = 0.12f) else MaterialTheme.colorScheme.surface,
        border = BorderStroke(1.5.dp, if (selected) selectedTextColor else outlineColor),
    ) {
        Text(
            label,
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp),
            color = if (selected) selectedTextColor else MaterialTheme.colorScheme.onSurface,
            fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal,
            style = MaterialTheme.typography.labelLarge,
        )
    }
}

/** Header of the video catalog: how many videos came, and the open/close label. */
@Composable
internal fun VideoCatalogHeader(
    play: PlayExtendedColors,
    catalog: List<SuggestedShadowingVideo>,
    isLoadingCatalog: MutableState<Boolean>,
    showVideoCatalog: MutableState<Boolean>,
) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // While loading, the count is replaced by the loading text; afterwards catalog.size is
        // shown, which can be 0.
        Text(
            if (isLoadingCatalog.value) "در حال دریافت ویدیوها..." else "ویدیوهای پیشنهادی (${catalog.size})",
            modifier = Modifier.weight(1f),
            color = play.secondaryAction,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.labelLarge,
        )
        // Provides the content colour that the toggle label's icon and text pick up.
        CompositionLocalProvider(LocalContentColor provides play.secondaryAction) {
            ShadowingVideoToggleLabel(showVideoCatalog)(this)
        }
    }
}

/**
 * The audio card: the video's title and sentence, play/pause of its audio with a 5 s step back
 * and a seek bar; without audio, the play button reads the sentence with TTS at [speed].
 */
@Composable
internal fun ShadowingCardContent(
    play: PlayExtendedColors,
    activeVideo: SuggestedShadowingVideo?,
    hasAudioMedia: MutableState<Boolean>,
    exoPlayer: ExoPlayer,
    activeSeg: TimedSegment?,
    speed: MutableFloatState,
    tts: MutableState<TextToSpeech?>,
    exoIsPlaying: MutableState<Boolean>,
    audioDurMs: MutableLongState,
    audioPosMs: MutableLongState,
) {
    Column(
        modifier = Modifier.padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    activeVideo?.title ?: "ویدیو شدووینگ",
                    fontWeight = FontWeight.Bold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    style = MaterialTheme.typography.titleSmall,
                )
                activeSeg?.let { ActiveSegmentText(it).Content() }
            }
            // The 5 s step back appears only when the video has audio in the player.
            if (hasAudioMedia.value) {
                IconButton(onClick = SeekBack5sAction(exoPlayer)) { Replay5Icon(play).invoke() }
            }
            // With audio, toggles the player. Without audio but with a sentence, speaks it; with
            // neither, the tap does nothing. The icon follows exoIsPlaying, so in TTS mode it
            // stays a play icon.
            IconButton(
                onClick = {
                    if (hasAudioMedia.value) {
                        if (exoIsPlaying.value) exoPlayer.pause() else exoPlayer.play()
                    } else if (activeSeg != null) {
                        tts.value?.setSpeechRate(speed.floatValue)
                        // QUEUE_FLUSH cuts off any speech in progress. The utterance id differs
                        // from the playback loop's "shadow_tts".
                        tts.value?.speak(activeSeg.text, TextToSpeech.QUEUE_FLUSH, null, "shadow_card_tts")
                    }
                },
            ) {
                Icon(
                    if (exoIsPlaying.value) Icons.Rounded.Pause else Icons.Rounded.PlayArrow,
                    contentDescription = if (exoIsPlaying.value) "توقف" else "پخش",
                    tint = play.primaryAction,
                )
            }
        }
        if (hasAudioMedia.value) {
            // The seek row shows only with audio, since position and duration come from the
            // player.
            ShadowingRowContent(audioPosMs, audioDurMs, exoPlayer)
        }
    }
}

/** Picks the catalog's video at [index] and closes the catalog. */
internal class ShadowingItemClickAction(
    private val index: Int,
    private val selectedIdx: MutableIntState,
    private val showVideoCatalog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // Changing the index changes activeVideo on the next recomposition, and the activeVideo
        // effect then resets the sentence and panels.
        selectedIdx.intValue = index
        showVideoCatalog.value = false
    }
}

/** A catalog card: title, then author and level. */
@Composable
internal fun ShadowingVideoItemContent(video: SuggestedShadowingVideo, play: PlayExtendedColors) {
    Column(
        modifier = Modifier.padding(10.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        Text(
            video.title,
            fontWeight = FontWeight.Bold,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
            style = MaterialTheme.typography.labelLarge,
        )
        Text(
            "${video.author} • ${video.level}",
            color = play.secondaryAction,
            maxLines = 1,
            style = MaterialTheme.typography.labelSmall,
        )
    }
}

/**
 * The shadowing studio: a suggested video's sentences played one at a time with speed, repeats,
 * loop, a pause for the user's turn and auto-advance; the user's voice recorded and replayed, the
 * sentence translated, and the typed answer evaluated by the server's AI.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun ShadowingSection(repository: GalvarenRepository) {
    val context = LocalContext.current
    val play = LocalPlayColors.current
    val scope = rememberCoroutineScope()

    val catalog = remember { mutableStateOf<List<SuggestedShadowingVideo>>(emptyList()) }
    // Starts true, so the first frame shows the loading text until the catalog fetch returns.
    val isLoadingCatalog = remember { mutableStateOf(true) }
    val showVideoCatalog = remember { mutableStateOf(false) }
    val selectedIdx = remember { mutableIntStateOf(0) }
    // An empty catalog or an out-of-range index gives null, and with it no segments.
    val activeVideo = catalog.value.getOrNull(selectedIdx.intValue)
    // A blank videoId is treated as no video.
    val activeVideoId = activeVideo?.videoId?.takeIf { it.isNotBlank() }
    val isAudioOnlyMode = remember { mutableStateOf(false) }
    val hasAudioMedia = remember { mutableStateOf(false) }
    val exoPlayer = remember { ExoPlayer.Builder(context).build() }
    val exoIsPlaying = remember { mutableStateOf(false) }
    val audioDurMs = remember { mutableLongStateOf(0L) }
    val audioPosMs = remember { mutableLongStateOf(0L) }

    // Re-parsed only when the video id changes. With no video, null is passed to the parser.
    val segments = remember(activeVideo?.id) { parseTimedSegments(activeVideo?.timestampsJson) }
    val sentenceIdx = remember { mutableIntStateOf(0) }
    // Clamped as in dictation: with no segments this is 0 and activeSeg is null.
    val safeSegIdx = sentenceIdx.intValue.coerceIn(0, (segments.size - 1).coerceAtLeast(0))
    val activeSeg = segments.getOrNull(safeSegIdx)
    // The playback effect is keyed on this flag: true starts a sentence, and false cancels it.
    val isSegmentPlaying = remember { mutableStateOf(false) }
    val shadowCountdownSec = remember { mutableIntStateOf(0) }
    val speed = remember { mutableFloatStateOf(1f) }
    val repeatCount = remember { mutableIntStateOf(1) }
    val loopSegment = remember { mutableStateOf(false) }
    // 1-based round of the current sentence, shown in the repeat label.
    val activeRepeatIndex = remember { mutableIntStateOf(0) }
    // The keys are "none", "normal" and "long". The pause factor treats any other value like
    // "normal".
    val pauseMode = remember { mutableStateOf("normal") }
    val autoAdvance = remember { mutableStateOf(false) }
    val showSettings = remember { mutableStateOf(false) }
    val hideEnglishText = remember { mutableStateOf(false) }
    val tts = remember { mutableStateOf<TextToSpeech?>(null) }

    val isRecording = remember { mutableStateOf(false) }
    val recorderState = remember { mutableStateOf<MediaRecorder?>(null) }
    val hasRecording = remember { mutableStateOf(false) }
    val selfPlayer = remember { mutableStateOf<MediaPlayer?>(null) }
    // One fixed file in the cache directory, so each new recording replaces the last.
    val recordFile = remember { File(context.cacheDir, "shadowing_voice.m4a") }
    val statusMsg = remember { mutableStateOf("") }
    // A granted permission does not start recording. It only sets a message asking the user to tap
    // record again.
    val permissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        statusMsg.value = if (granted) "اجازه میکروفون داده شد؛ دوباره ضبط را بزنید." else "برای ضبط صدا اجازه میکروفون لازم است."
    }
    val translationFa = remember { mutableStateOf<String?>(null) }
    val evalResult = remember { mutableStateOf<ShadowingEvaluation?>(null) }
    val showAiEval = remember { mutableStateOf(false) }
    val spokenTextForEval = remember { mutableStateOf("") }

    DisposableEffect(Unit) {
        val engine = TextToSpeech(context) { status ->
            if (status == TextToSpeech.SUCCESS) tts.value?.setLanguage(Locale.US)
        }
        tts.value = engine
        // The listener mirrors isPlaying into state, which drives the icon and the position
        // polling. It stores the duration once the player is READY.
        exoPlayer.addListener(object : Player.Listener {
            override fun onIsPlayingChanged(playing: Boolean) { exoIsPlaying.value = playing }
            override fun onPlaybackStateChanged(state: Int) {
                // The duration check skips an unknown duration, which is not positive, so the seek
                // bar never gets a negative length.
                if (state == Player.STATE_READY && exoPlayer.duration > 0L) audioDurMs.longValue = exoPlayer.duration
            }
        })
        // The disposer gets the recorder and self-player states, so whatever is active when the
        // section leaves composition can be reached.
        ShadowingSectionDisposer(exoPlayer, engine, recorderState, selfPlayer)
    }

    LaunchedEffect(Unit) {
        // Fetched once each time the section enters composition. A failure goes to statusMsg,
        // which the empty card shows in the error colour.
        when (val result = repository.fetchSuggestedShadowingVideos()) {
            is ActionResult.Success -> catalog.value = result.data
            is ActionResult.Error -> statusMsg.value = result.message
        }
        // Cleared after either outcome, which switches the empty card from loading text to the
        // no-sentence text.
        isLoadingCatalog.value = false
    }

    // A new video: its audio goes to the player (without one, TTS reads the sentences), and
    // practice starts again at its first sentence.
    LaunchedEffect(activeVideo?.id) {
        val url = ApiClient.resolveMediaUrl(activeVideo?.audioUrl)
        // This flag picks the branch everywhere: the player for audio, TTS otherwise.
        hasAudioMedia.value = url != null
        if (url != null) {
            exoPlayer.setMediaItem(MediaItem.fromUri(url))
            exoPlayer.prepare()
        } else {
            exoPlayer.clearMediaItems()
        }
        // Stopping play and resetting the index change the playback effect's keys, cancelling any
        // sentence still playing from the old video.
        isSegmentPlaying.value = false
        sentenceIdx.intValue = 0
        translationFa.value = null
        evalResult.value = null
    }

    // Samples the position every 250 ms only while playing. When playing turns false, the key
    // change cancels the effect and the loop ends.
    LaunchedEffect(exoIsPlaying.value) {
        while (exoIsPlaying.value) {
            audioPosMs.longValue = exoPlayer.currentPosition.coerceAtLeast(0L)
            delay(250)
        }
    }

    // The play button only sets isSegmentPlaying. This plays the sentence repeatCount times (until
    // stopped while looping), gives the user a countdown after each round by pauseMode (none, as
    // long as the sentence, or twice as long), then moves on when autoAdvance is on.
    LaunchedEffect(isSegmentPlaying.value, safeSegIdx, activeVideo?.id) {
        // The sentence is captured once. Moving to another sentence or video changes a key, which
        // cancels this run and starts a new one.
        val seg = activeSeg
        // Nothing to do when play is off or the video has no sentences.
        if (!isSegmentPlaying.value || seg == null) return@LaunchedEffect
        var round = 1
        // repeatCount and loopSegment are read again before each round, so a change made mid-play
        // applies from the next round. While looping, only a key change stops it.
        while (loopSegment.value || round <= repeatCount.intValue) {
            activeRepeatIndex.intValue = round
            if (hasAudioMedia.value) {
                exoPlayer.playbackParameters = PlaybackParameters(speed.floatValue)
                exoPlayer.seekTo(seg.startMs)
                exoPlayer.play()
                // Polls every 40 ms until the position passes the sentence end, the player is
                // paused, it fails, or it reaches the end of the media. The pause that follows
                // stops it at the boundary.
                while (exoPlayer.playWhenReady && exoPlayer.playerError == null &&
                    exoPlayer.playbackState != Player.STATE_ENDED && exoPlayer.currentPosition < seg.endMs
                ) delay(40)
                exoPlayer.pause()
            } else {
                tts.value?.setSpeechRate(speed.floatValue)
                tts.value?.speak(seg.text, TextToSpeech.QUEUE_FLUSH, null, "shadow_tts")
                // speak() returns before speech starts. The 300 ms wait keeps the isSpeaking loop
                // from ending the round before the sentence is heard.
                delay(300)
                while (tts.value?.isSpeaking == true) delay(100)
            }
            val factor = when (pauseMode.value) {
                "none" -> 0.0
                "long" -> 2.0
                else -> 1.0
            }
            // Example: a sentence from 2300 to 5100 ms lasts 2.8 s. "normal" gives ceil(2.8) = 3
            // seconds, "long" gives ceil(5.6) = 6, and "none" gives 0, which skips the countdown.
            var left = ceil((seg.endMs - seg.startMs) / 1000.0 * factor).toInt()
            while (left > 0) {
                shadowCountdownSec.intValue = left
                delay(1000)
                left--
            }
            // Zero hides the repeat label, which shows only while the countdown is above 0.
            shadowCountdownSec.intValue = 0
            round++
        }
        isSegmentPlaying.value = false
        // Advances only before the last sentence; with 4 sentences, playing stops after index 3.
        if (autoAdvance.value && safeSegIdx < segments.lastIndex) {
            ShadowingNextSegmentAction(
                exoPlayer, safeSegIdx, segments, isSegmentPlaying, shadowCountdownSec, sentenceIdx,
                translationFa, evalResult,
            )()
            // Set after the action, so whatever the action does to the flag, playback is left on
            // when the effect restarts for the changed sentence.
            isSegmentPlaying.value = true
        }
    }

    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // invoke(this) passes the LazyItemScope into the catalog item's content.
        item { ShadowingSectionItem(play, showVideoCatalog, catalog.value, isLoadingCatalog, selectedIdx).invoke(this) }
        item {
            ShadowingItemContent(
                activeVideoId, activeVideo, play, isAudioOnlyMode, hasAudioMedia, exoPlayer, activeSeg,
                speed, tts, exoIsPlaying, audioDurMs, audioPosMs, VideoModeButtonContent, AudioModeButtonContent,
            )
        }
        item {
            PlayTactileCard(cornerRadius = 18.dp) {
                Column(
                    modifier = Modifier.padding(16.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    // With no sentence, the card shows loading or no-sentence text, plus any
                    // catalog error.
                    if (activeSeg == null) {
                        Text(
                            if (isLoadingCatalog.value) "در حال دریافت ویدیوها..." else "برای این ویدیو جمله‌ای ثبت نشده است.",
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                        // Here the status is shown in the error colour; with a sentence loaded,
                        // the same message is shown in a neutral colour further down.
                        if (statusMsg.value.isNotBlank()) Text(statusMsg.value, color = play.errorAction)
                    } else {
                        Row(
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            // 1-based, for example "جمله 3 از 12" for safeSegIdx 2.
                            Text(
                                "جمله ${safeSegIdx + 1} از ${segments.size}",
                                modifier = Modifier.weight(1f),
                                color = play.secondaryAction,
                                fontWeight = FontWeight.Bold,
                                style = MaterialTheme.typography.labelLarge,
                            )
                            PlayOutlined3DButton(
                                onClick = TranslateShadowingSentenceAction(scope, repository, activeSeg, translationFa, statusMsg),
                                accent = play.purpleAccent,
                                height = 36.dp,
                                horizontalPadding = 10.dp,
                                content = TranslateButtonContent,
                            )
                            PlayOutlined3DButton(
                                onClick = HideEnglishTextToggle(hideEnglishText),
                                selected = hideEnglishText.value,
                                height = 36.dp,
                                horizontalPadding = 10.dp,
                                content = { HideEnglishIconLabel(hideEnglishText)(this) },
                            )
                        }
                        // Hides only the English sentence; the translation below still shows.
                        if (!hideEnglishText.value) ShadowingActiveSegmentText(activeSeg)()
                        translationFa.value?.let { Text(it, color = play.purpleAccent, fontWeight = FontWeight.Bold) }
                        // The repeat label appears only during the pause countdown between rounds.
                        if (shadowCountdownSec.intValue > 0) {
                            ShadowingRepeatLabel(play, activeRepeatIndex, loopSegment, repeatCount, shadowCountdownSec)
                        }

                        Row(
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            PlayOutlined3DButton(
                                onClick = ShadowingPreviousSegmentAction(
                                    exoPlayer, safeSegIdx, isSegmentPlaying, shadowCountdownSec, sentenceIdx,
                                    translationFa, evalResult,
                                ),
                                horizontalPadding = 10.dp,
                                content = PreviousSentenceIcon,
                            )
                            // The toggle action gets the player, the flag, the countdown and TTS.
                            // The label reads the flag and the speed.
                            Play3DButton(
                                onClick = ShadowingTogglePlaybackAction(exoPlayer, isSegmentPlaying, shadowCountdownSec, tts),
                                modifier = Modifier.weight(1f),
                                content = { ShadowingPlayButtonContent(isSegmentPlaying, speed)(this) },
                            )
                            PlayOutlined3DButton(
                                onClick = ShadowingNextSegmentAction(
                                    exoPlayer, safeSegIdx, segments, isSegmentPlaying, shadowCountdownSec,
                                    sentenceIdx, translationFa, evalResult,
                                ),
                                horizontalPadding = 10.dp,
                                content = NextSentenceIcon,
                            )
                            PlayOutlined3DButton(
                                onClick = ShadowingToggleSettingsAction(showSettings),
                                selected = showSettings.value,
                                horizontalPadding = 10.dp,
                                content = ShadowingSettingsIcon,
                            )
                        }

                        if (showSettings.value) {
                            Text("سرعت پخش", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.labelLarge)
                            FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                                // A pill is selected by exact float equality. The stored speed
                                // comes from these same literals, so the match holds.
                                listOf(0.5f, 0.75f, 1f, 1.25f).forEach { sp ->
                                    ShadowingSettingPill(
                                        "${sp}x", speed.floatValue == sp, play.primaryAction, play.cardBorder,
                                        ShadowingSetSpeedAction(sp, exoPlayer, speed),
                                    )
                                }
                            }
                            Text("تعداد تکرار", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.labelLarge)
                            FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                                // Count pills show as selected only while looping is off.
                                listOf(1, 2, 3, 5).forEach { count ->
                                    ShadowingSettingPill(
                                        "$count بار", !loopSegment.value && repeatCount.intValue == count,
                                        play.primaryAction, play.cardBorder,
                                        ShadowingSetRepeatCountAction(count, repeatCount, loopSegment),
                                    )
                                }
                                // The ∞ pill reflects loopSegment. While it is on, the playback
                                // loop ignores repeatCount.
                                ShadowingSettingPill(
                                    "∞", loopSegment.value, play.primaryAction, play.cardBorder,
                                    ShadowingToggleLoopAction(loopSegment),
                                )
                            }
                            Text("مکث برای تکرار شما", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.labelLarge)
                            FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                                // These keys match the ones the playback effect's pause factor
                                // tests.
                                listOf("none" to "بدون مکث", "normal" to "به اندازه جمله", "long" to "دو برابر جمله")
                                    .forEach { (key, label) ->
                                        ShadowingSettingPill(
                                            label, pauseMode.value == key, play.primaryAction, play.cardBorder,
                                            ShadowingSetPauseModeAction(key, pauseMode),
                                        )
                                    }
                            }
                            AutoAdvanceRowContent(play, autoAdvance)()
                        }

                        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            // The record action gets the player and the sentence-playing flag
                            // along with the recorder state. The button turns to the error colours
                            // while recording.
                            Play3DButton(
                                onClick = RecordToggleAction(
                                    context, permissionLauncher, exoPlayer, recordFile, isRecording,
                                    isSegmentPlaying, recorderState, hasRecording, statusMsg,
                                ),
                                modifier = Modifier.weight(1f),
                                color = if (isRecording.value) play.errorAction else play.secondaryAction,
                                lip = if (isRecording.value) play.errorLip else play.secondaryLip,
                                height = 44.dp,
                                content = { with(RecordButtonContent(isRecording)) { Content() } },
                            )
                            // The replay button appears only after a recording exists, and plays
                            // the fixed cache file.
                            if (hasRecording.value) {
                                PlayOutlined3DButton(
                                    onClick = ReplayRecordingAction(selfPlayer, recordFile),
                                    modifier = Modifier.weight(1f),
                                    height = 44.dp,
                                    content = ReplayRecordingButtonContent,
                                )
                            }
                        }
                        if (statusMsg.value.isNotBlank()) {
                            Text(statusMsg.value, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
                        }
                    }
                }
            }
        }
        // The AI evaluation card is added only when a sentence exists, since the panel needs
        // activeSeg.
        if (activeSeg != null) {
            item {
                PlayTactileCard(cornerRadius = 18.dp) {
                    ShadowingAiEvalPanel(
                        play, showAiEval, spokenTextForEval, activeSeg, scope, repository, evalResult, statusMsg,
                    )()
                    // Shows score, fluency and feedback under the panel. The activeVideo effect
                    // clears it when the video changes.
                    evalResult.value?.let { result ->
                        Column(
                            modifier = Modifier.padding(start = 12.dp, end = 12.dp, bottom = 12.dp),
                            verticalArrangement = Arrangement.spacedBy(4.dp),
                        ) {
                            Text(
                                "امتیاز: ${result.score}٪ • ${result.fluency}",
                                color = play.purpleAccent,
                                fontWeight = FontWeight.Black,
                            )
                            Text(result.feedback, style = MaterialTheme.typography.bodyMedium)
                        }
                    }
                }
            }
        }
    }
}

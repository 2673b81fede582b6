/*
 * Shows one lesson as a tappable transcript with audio or text-to-speech playback, an optional
 * video, idiom highlighting, word lookups and a comprehension quiz. The lesson arrives from the
 * repository as observed state, and page texts, timed segments, page time ranges and the active
 * segment are recomputed by remember blocks whenever the lesson JSON, the page index or the
 * playback position changes. One ExoPlayer and one TextToSpeech engine are created when the screen
 * enters composition and handed to a disposable for release. A polling loop copies the player
 * position into state, and that state drives segment highlighting, automatic page flips and
 * auto-scroll. Most UI state sits in MutableState holders that are passed whole to small action
 * objects, so their callbacks write the same state the screen reads, and a tapped word goes
 * through lookupWord to fill the dictionary sheet.
 */
package ir.galvaren.app.ui.screens

import android.speech.tts.TextToSpeech
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Done
import androidx.compose.material.icons.filled.KeyboardArrowLeft
import androidx.compose.material.icons.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.rounded.Forward5
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Slider
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInParent
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.media3.common.MediaItem
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import com.google.gson.JsonParser
import ir.galvaren.app.core.theme.FarsifyEmerald
import ir.galvaren.app.core.theme.FarsifyRose
import ir.galvaren.app.core.theme.LocalPlayColors
import ir.galvaren.app.data.local.DictDetectedPhrase
import ir.galvaren.app.data.local.LessonSpottedIdiom
import ir.galvaren.app.data.local.RichDictEntry
import ir.galvaren.app.data.media.AudioDownloadManager
import ir.galvaren.app.data.repository.ActionResult
import ir.galvaren.app.data.repository.GalvarenRepository
import ir.galvaren.app.data.repository.LessonQuizQuestion
import ir.galvaren.app.ui.components.LessonIdiomsSheetContent
import ir.galvaren.app.ui.components.PlayGlossyProgressBar
import ir.galvaren.app.ui.components.ReaderFontOption
import ir.galvaren.app.ui.components.ReaderPageTheme
import ir.galvaren.app.ui.components.ReaderTextSettingsSheet
import ir.galvaren.app.ui.components.RichDictionaryContent
import ir.galvaren.app.ui.components.YouTubeVideoPlayerCard
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.Locale

/**
 * The repository supplies both the observed lesson flow and the calls behind word lookup, idioms,
 * quiz and progress, while onBack is used only by the top bar's navigation icon. Some remember
 * blocks take lessonId as a key, so a new lessonId resets the loading flag, video visibility, the
 * saved-to-phone flag, segment offsets and the card top. Unkeyed holders such as the selected
 * word, quiz answers, page index and follow-audio flag survive such a change within the same
 * composition.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun LessonReaderScreen(
    lessonId: String,
    repository: GalvarenRepository,
    onBack: () -> Unit
) {
    val context = LocalContext.current
    // Coroutines started from this scope, by the action objects and by lookupWord, are cancelled
    // when the screen leaves composition.
    val scope = rememberCoroutineScope()
    // The state holders are kept beside their delegates, so the reader's action classes share them.
    val lessonState = repository.observeLessonById(lessonId).collectAsState(initial = null)
    // lesson is null until the flow's first emission, so every later read goes through a null-safe
    // call or through a local copy taken in that composition.
    val lesson by lessonState
    val selectedWordState = remember { mutableStateOf<String?>(null) }
    val selectedWord by selectedWordState
    // The sentence the selected word came from; the dictionary sheet reads it with orEmpty, and
    // the retry and Leitner callbacks read it from this holder.
    val selectedContextSentenceState = remember { mutableStateOf<String?>("") }
    val selectedContextSentence by selectedContextSentenceState
    val dictEntryState = remember { mutableStateOf<RichDictEntry?>(null) }
    val dictEntry by dictEntryState
    val dictErrorState = remember { mutableStateOf<String?>(null) }
    val dictError by dictErrorState
    // Drives the dictionary sheet's spinner. lookupWord turns it on before launching the lookup
    // and turns it off when the lookup ends or when the quota message stops the lookup.
    val isAiLoadingState = remember { mutableStateOf(false) }
    val isAiLoading by isAiLoadingState
    // A message slot in the dictionary sheet: lookupWord puts the quota notice here, and the
    // Leitner save callback is given the same holder.
    val saveInfoTextState = remember { mutableStateOf<String?>(null) }
    val saveInfoText by saveInfoTextState

    val isDownloadingState = remember { mutableStateOf(false) }
    val isDownloading by isDownloadingState

    // Starts true so the screen doesn't show an empty lesson before loading finishes.
    val isLoadingLessonState = remember(lessonId) { mutableStateOf(true) }
    val isLoadingLesson by isLoadingLessonState

    val isExportingAudioState = remember { mutableStateOf(false) }
    val isExportingAudio by isExportingAudioState
    // Percentage from 0 to 100, divided by 100f for both the top bar spinner and the bottom linear
    // bar, so 45 shows as 0.45.
    val downloadProgressState = remember { mutableIntStateOf(0) }
    val downloadProgress by downloadProgressState
    val downloadFeedbackState = remember { mutableStateOf<String?>(null) }
    // Any action that writes a non-blank text here makes the effect below show it as a snackbar.
    var downloadFeedback by downloadFeedbackState

    // Whether the lesson audio was already exported to phone storage.
    // Re-evaluated when lessonId changes so it follows the active lesson.
    val isAudioSavedToPhoneState = remember(lessonId) {
        // Read from storage once per lessonId. After that, only writes to this holder change it,
        // and the export action receives the holder for that.
        mutableStateOf(AudioDownloadManager.isAudioExported(context, lessonId))
    }
    val isAudioSavedToPhone by isAudioSavedToPhoneState

    val snackbarHostState = remember { SnackbarHostState() }

    // showSnackbar suspends until the snackbar is dismissed or times out. Clearing the message
    // afterwards restarts this effect with null, which does nothing, and lets an identical message
    // later change the key and show again.
    LaunchedEffect(downloadFeedback) {
        val msg = downloadFeedback
        if (!msg.isNullOrBlank()) {
            snackbarHostState.showSnackbar(
                message = msg,
                duration = SnackbarDuration.Short
            )
            downloadFeedback = null
        }
    }

    // YouTube embedded video player
    val hasVideo = !lesson?.videoId.isNullOrBlank()
    // Each lesson starts with the video shown, whenever the lesson has one.
    val showVideoPlayerState = remember(lessonId) { mutableStateOf(true) }
    val showVideoPlayer by showVideoPlayerState
    // Not keyed on lessonId. It gates both the automatic page flip and the auto-scroll to the
    // spoken segment.
    val autoFollowTextState = remember { mutableStateOf(true) }
    val autoFollowText by autoFollowTextState

    // Sync states
    val ytSeek = remember { androidx.compose.runtime.mutableStateOf<Long?>(null) }
    val ytSeekTick = remember { androidx.compose.runtime.mutableIntStateOf(0) }

    // Shared by the main column's verticalScroll and by the auto-scroll effect that animates to
    // the active segment.
    val mainScroll = rememberScrollState()

    // Idiom spot scans
    val spottedIdiomsState = remember { mutableStateOf<List<LessonSpottedIdiom>>(emptyList()) }
    var spottedIdioms by spottedIdiomsState
    val isScanningIdiomsState = remember { mutableStateOf(false) }
    var isScanningIdioms by isScanningIdiomsState
    val showIdiomsSheetState = remember { mutableStateOf(false) }
    var showIdiomsSheet by showIdiomsSheetState
    // Toggled from the idioms sheet. While it is false, buildAnnotatedString adds no idiom spans
    // at all.
    val showIdiomHighlightsState = remember { mutableStateOf(true) }
    val showIdiomHighlights by showIdiomHighlightsState
    // Idiom phrases saved for review from this screen.
    val savedIdiomPhrasesState = remember { mutableStateOf(emptySet<String>()) }
    val savedIdiomPhrases by savedIdiomPhrasesState

    // Multi-page paging state
    val currentPageIdxState = remember { mutableIntStateOf(0) }
    var currentPageIdx by currentPageIdxState

    // Y-offsets (relative to the reader card) of each timed segment, for auto-scroll.
    val segmentYOffsets = remember(lessonId, currentPageIdx) { mutableStateMapOf<Int, Int>() }

    // Top of the reader card inside the scrolled column, used to scroll spoken segments into view.
    var readerCardTopY by remember(lessonId, currentPageIdx) { mutableIntStateOf(0) }

    // One private preferences file holds the page theme, font family and font scale. The three
    // holders below read it at first composition, and the settings callbacks receive it with the
    // state they change.
    val readerPrefsPrefs = remember(context) { context.getSharedPreferences("galvaren_reader_prefs", android.content.Context.MODE_PRIVATE) }

    // Text / reading preferences
    val showTextSettingsSheetState = remember { mutableStateOf(false) }
    var showTextSettingsSheet by showTextSettingsSheetState

    val readerPageTheme = remember { mutableStateOf(ReaderPageTheme.fromId(readerPrefsPrefs.getString("page_theme", "default"))) }
    val readerFont = remember { mutableStateOf(ReaderFontOption.fromId(readerPrefsPrefs.getString("font_family", "sans"))) }
    // A stored scale outside 80..160 is clamped, so 200 becomes 160, and text is then drawn at
    // 18sp × 1.6 = 28.8sp.
    val readerFontScale = remember { mutableIntStateOf(readerPrefsPrefs.getInt("font_scale", 100).coerceIn(80, 160)) }

    // Quiz states
    val showQuizDialogState = remember { mutableStateOf(false) }
    val showQuizDialog by showQuizDialogState
    // Filled by QuizStarter and read by the quiz dialog, which shows a spinner, then an error, and
    // only otherwise these questions.
    val quizQuestionsState = remember { androidx.compose.runtime.mutableStateOf<List<LessonQuizQuestion>>(emptyList()) }
    val quizQuestions by quizQuestionsState
    val isQuizLoadingState = remember { androidx.compose.runtime.mutableStateOf(false) }
    val isQuizLoading by isQuizLoadingState
    val quizErrorMsgState = remember { androidx.compose.runtime.mutableStateOf<String?>(null) }
    val quizErrorMsg by quizErrorMsgState
    // Maps a question index to the picked option index. Once a question has an entry, its options
    // reveal the correct answer and the explanation appears.
    val selectedQuizAnswersState = remember { androidx.compose.runtime.mutableStateOf<Map<Int, Int>>(emptyMap()) }
    val selectedQuizAnswers by selectedQuizAnswersState

    // Built once per composition. The HTTP source follows redirects that switch between http and
    // https and uses a 15 s connect timeout and a 30 s read timeout. DefaultDataSource wraps it,
    // so both the file URI of a local copy and a remote URL play through the same factory.
    val player = remember {
        val httpFactory = DefaultHttpDataSource.Factory()
            .setAllowCrossProtocolRedirects(true)
            .setConnectTimeoutMs(15000)
            .setReadTimeoutMs(30000)
        val upstreamFactory = DefaultDataSource.Factory(
            context,
            httpFactory
        )
        ExoPlayer.Builder(context)
            .setMediaSourceFactory(DefaultMediaSourceFactory(upstreamFactory))
            .build()
    }

    val isPlayingState = remember { mutableStateOf(false) }
    val isPlaying by isPlayingState
    val isBufferingState = remember { mutableStateOf(false) }
    val isBuffering by isBufferingState
    val audioErrorState = remember { mutableStateOf<String?>(null) }
    var audioError by audioErrorState
    // Starts at normal speed. CyclePlaybackSpeedAction gets the player and this holder, and the
    // button label prints the raw float, so 1f reads as "1.0x".
    val playbackSpeedState = remember { mutableFloatStateOf(1f) }
    val playbackSpeed by playbackSpeedState

    // Written by the 250 ms polling loop, by slider drags and by the video card's time callback.
    // Page flipping, segment highlighting and the progress bars all read it.
    val currentAudioPosMs = remember { androidx.compose.runtime.mutableLongStateOf(0L) }
    val totalAudioDurMs = remember { androidx.compose.runtime.mutableLongStateOf(0L) }

    // Audio available for the player
    val hasAudioSourceState = remember { mutableStateOf(false) }
    var hasAudioSource by hasAudioSourceState

    // TTS instance
    val ttsState = remember { mutableStateOf<TextToSpeech?>(null) }
    var tts by ttsState

    // Lifecycle-safe player and TTS cleanup
    DisposableEffect(Unit) {
        // The init callback reads the engine back through the tts state assigned just below and
        // switches it to US English only on success. On failure the language is left as the engine
        // set it.
        val speech = TextToSpeech(context) { status ->
            if (status == TextToSpeech.SUCCESS) {
                tts?.setLanguage(Locale.US)
            }
        }
        tts = speech

        // The listener gets the same playing, buffering, error and duration holders that the play
        // button, the error text and the slider read.
        val listener = AudioPlayerListener(isPlayingState, player, isBufferingState, audioErrorState, totalAudioDurMs)
        player.addListener(listener)

        // Keyed on Unit, so setup runs once per entry into composition. The returned disposable is
        // built from the player, the listener and the speech engine, and its onDispose runs when
        // the screen leaves composition.
        ExoPlayerDisposable(player, listener, speech)
    }

    // Progress syncing for sliders
    LaunchedEffect(isPlaying) {
        // Pausing flips isPlaying, which cancels this loop and restarts the effect with a loop
        // that never runs. The position keeps its last value, so highlighting stays on the last
        // spoken segment.
        while (isPlaying) {
            currentAudioPosMs.longValue = player.currentPosition.coerceAtLeast(0L)
            val duration = player.duration
            // ExoPlayer reports a negative duration while it is unknown, so the last known
            // positive duration is kept until a real one arrives.
            if (duration > 0L) {
                totalAudioDurMs.longValue = duration
            }
            delay(250)
        }
    }

    // Load the full lesson (text, pages, segments) and restore the saved page.
    // Only a saved page above 0 overrides the index, so page 0 leaves the current index untouched.
    LaunchedEffect(lessonId, block = LoadLessonAction(repository, lessonId, isLoadingLessonState, currentPageIdxState))

    // Point the player at the local audio file, or else the remote audio URL
    LaunchedEffect(lesson?.localAudioPath, lesson?.audioUrl) {
        // A local path counts only if it is non-blank and the file still exists. A recorded path
        // to a deleted file falls through to the remote URL, and if resolveMediaUrl returns null
        // the lesson ends up with no audio source.
        val localPath = lesson?.localAudioPath?.takeIf { it.isNotBlank() }
        val localFile = localPath?.let { java.io.File(it) }
        val targetUri = when {
            localFile?.exists() == true -> android.net.Uri.fromFile(localFile)
            !lesson?.audioUrl.isNullOrBlank() -> {
                ir.galvaren.app.data.remote.ApiClient.resolveMediaUrl(lesson?.audioUrl)?.let { android.net.Uri.parse(it) }
            }
            else -> null
        }

        if (targetUri != null) {
            hasAudioSource = true
            audioError = null
            // Setting a new item replaces any previous one at the current position, so audio
            // downloaded mid-listen goes on from there. prepare() only starts loading, and
            // playback waits for the play button.
            player.setMediaItem(MediaItem.fromUri(targetUri), player.currentPosition)
            player.prepare()
        } else {
            // Without a source the slider and the seek buttons disappear, and long presses on
            // segments seek only the video.
            hasAudioSource = false
        }
    }

    // Each pagesJson element is either a plain string or an object whose "text" is taken. Objects
    // without text, or with a JSON null text, are dropped by mapNotNull, so ["A", {"text":"B"},
    // {}] gives ["A", "B"]. Any parse failure gives an empty list, and the lesson is then shown as
    // plain text.
    val ebookPages = androidx.compose.runtime.remember(lesson?.pagesJson) {
        val pj = lesson?.pagesJson ?: return@remember emptyList<String>()
        try {
            JsonParser.parseString(pj).asJsonArray.mapNotNull { elem ->
                if (elem.isJsonPrimitive) {
                    elem.asString
                } else {
                    elem.asJsonObject.get("text")?.takeIf { !it.isJsonNull }?.asString
                }
            }
        } catch (_: Exception) { emptyList() }
    }

    val timedSegments = androidx.compose.runtime.remember(lesson?.timestampsJson) {
        parseTimedSegments(lesson?.timestampsJson)
    }

    // Per-page timed segments stored in pagesJson[pageIdx].segments.
    val pageSegments = androidx.compose.runtime.remember(lesson?.pagesJson, currentPageIdx) {
        // The page index is clamped into the array, so index 5 in a three-page array reads page 2.
        // A page that is not an object, or that has no segments or null segments, gives no
        // segments. The segments are re-serialized with toString and passed to the same parser as
        // the lesson-level timestamps.
        val pj = lesson?.pagesJson ?: return@remember emptyList<TimedSegment>()
        try {
            val arr = JsonParser.parseString(pj).asJsonArray
            if (arr.size() == 0) return@remember emptyList<TimedSegment>()
            val page = arr.get(currentPageIdx.coerceIn(0, arr.size() - 1))
            if (!page.isJsonObject) return@remember emptyList<TimedSegment>()
            val segs = page.asJsonObject.get("segments")?.takeIf { !it.isJsonNull }
            if (segs != null) parseTimedSegments(segs.toString()) else emptyList()
        } catch (_: Exception) { emptyList() }
    }

    // Active highlight segments: prefer per-page segments; paginated lessons without them get none,
    // other lessons fall back to lesson-level timedSegments.
    val activeTimedSegments = androidx.compose.runtime.remember(pageSegments, timedSegments, ebookPages) {
        when {
            pageSegments.isNotEmpty() -> pageSegments
            ebookPages.isNotEmpty() -> emptyList()
            else -> timedSegments
        }
    }

    // Per-page [start,end] ms — used to auto-flip pages while audio plays (ebook / multi-page lessons).
    val pageTimeRanges = androidx.compose.runtime.remember(lesson?.pagesJson) {
        // Seconds become milliseconds, so startSeconds 12.5 and endSeconds 40 give 12500 to 40000.
        // Non-object pages map to 0 to 0, which keeps the list aligned with the array; the flip
        // effect never matches such entries because their end is not after their start.
        val pj = lesson?.pagesJson ?: return@remember emptyList<Pair<Long, Long>>()
        try {
            JsonParser.parseString(pj).asJsonArray.map { elem ->
                if (!elem.isJsonObject) return@map 0L to 0L
                val o = elem.asJsonObject
                val sSec = o.get("startSeconds")?.takeIf { !it.isJsonNull }?.asDouble ?: 0.0
                val eSec = o.get("endSeconds")?.takeIf { !it.isJsonNull }?.asDouble ?: 0.0
                (sSec * 1000).toLong() to (eSec * 1000).toLong()
            }
        } catch (_: Exception) { emptyList() }
    }

    // The position is one of the keys, so this effect reruns on every position change, about every
    // 250 ms during playback. It also reruns when the video reports a new second.
    LaunchedEffect(currentAudioPosMs.longValue, autoFollowText, pageTimeRanges) {
        if (!autoFollowText || currentAudioPosMs.longValue <= 0L) return@LaunchedEffect
        if (pageTimeRanges.size <= 1) return@LaunchedEffect
        val t = currentAudioPosMs.longValue
        // Ranges are inclusive at both ends and the first match wins. With [0..10000] and
        // [10000..20000], t = 10000 lands on page 0.
        val idx = pageTimeRanges.indexOfFirst { (s, e) -> e > s && t in s..e }
        // Unlike the page buttons, this automatic flip does not call saveLessonProgress.
        if (idx >= 0 && idx != currentPageIdx) currentPageIdx = idx
    }

    // Index of the timed segment currently being spoken — drives highlighting and auto-scroll.
    val activeSegIndex = androidx.compose.runtime.remember(activeTimedSegments, currentAudioPosMs.longValue) {
        val t = currentAudioPosMs.longValue
        // A position of 0 or less means nothing has played yet, so no segment is highlighted and
        // nothing scrolls.
        if (activeTimedSegments.isEmpty() || t <= 0L) -1
        else activeTimedSegments.indexOfFirst {
            // Each segment gets 80 ms of slack on both sides, so a 2000..3500 segment is active
            // from 1920 to 3580. Where two windows overlap, indexOfFirst picks the earlier
            // segment.
            t >= it.startMs - 80 && t <= it.endMs + 80
        }
    }

    LaunchedEffect(activeSegIndex, autoFollowText) {
        if (!autoFollowText) return@LaunchedEffect
        if (activeSegIndex < 0) return@LaunchedEffect
        // The offset is missing until the segment's Text has been laid out, and the effect then
        // skips this position.
        val rel = segmentYOffsets[activeSegIndex] ?: return@LaunchedEffect
        // The card's top in the scrolled column plus the segment's top inside the card, minus 120
        // px, gives a scroll position that leaves room above the segment. With a card top of 400
        // and a segment at 900, it scrolls to 1180; any result below zero becomes 0.
        val target = (readerCardTopY + rel - 120).coerceAtLeast(0)
        mainScroll.animateScrollTo(target)
    }

    // Current displayed page text when ebook pages exist; otherwise full lesson text for transcript view.
    val displayText = androidx.compose.runtime.remember(ebookPages, currentPageIdx, lesson?.text) {
        if (ebookPages.isNotEmpty()) {
            // The index is clamped to the last page, so index 7 with five pages shows page 4. An
            // empty page at that index shows as blank text.
            ebookPages.getOrNull(currentPageIdx.coerceIn(0, ebookPages.lastIndex)) ?: ""
        } else {
            lesson?.text ?: ""
        }
    }

    // Spot known idioms in the current displayed page text.
    LaunchedEffect(displayText) {
        // Blank text clears the list without asking the repository. Otherwise the scan suspends,
        // and a new displayText, such as a page flip, cancels this run and starts another.
        if (displayText.isBlank()) {
            spottedIdioms = emptyList()
        } else {
            isScanningIdioms = true
            val spotted = repository.scanLessonIdioms(displayText)
            spottedIdioms = spotted
            isScanningIdioms = false
        }
    }

    // Quick lookup map for surface phrase highlight
    val idiomSurfaceMap = androidx.compose.runtime.remember(spottedIdioms) {
        // Keys are lowercased with the US locale to match the lowercased pieces below. If two
        // spotted idioms share a surface, associateBy keeps the later one.
        spottedIdioms.associateBy { it.surface.lowercase(Locale.US) }
    }

    Scaffold(
        topBar = {
            Column(modifier = Modifier.fillMaxWidth().background(MaterialTheme.colorScheme.background)) {
                TopAppBar(
                    title = { LessonReaderTitle(lessonState) },
                    navigationIcon = {
                        IconButton(onClick = onBack) {
                            LessonReaderBackArrowIcon()
                        }
                    },
                    actions = {
                        IconButton(
                            onClick = { showIdiomsSheet = true },
                            enabled = spottedIdioms.isNotEmpty()
                        ) {
                            LessonIdiomsIconContent(spottedIdiomsState)()
                        }
                        val current = lesson
                        IconButton(
                            onClick = {
                                if (current != null) {
                                    // QuizStarter is built and invoked on each click with the
                                    // lesson captured in this composition. While the lesson is
                                    // still null the button does nothing.
                                    QuizStarter(scope, showQuizDialogState, isQuizLoadingState, quizErrorMsgState, selectedQuizAnswersState, repository, current, quizQuestionsState)()
                                }
                            }
                        ) {
                            QuizButtonIcon()
                        }
                        if (current != null && !current.audioUrl.isNullOrBlank() && !isAudioSavedToPhone) {
                            IconButton(
                                // Removes the offline copy of a downloaded lesson, else downloads it.
                                onClick = DownloadLessonAction(scope, isDownloadingState, downloadProgressState, downloadFeedbackState, current, repository),
                                enabled = !isDownloading && !isExportingAudio
                            ) {
                                if (isDownloading) {
                                    CircularProgressIndicator(
                                        progress = { downloadProgress / 100f },
                                        modifier = Modifier.size(20.dp)
                                    )
                                } else {
                                    DownloadStatusIcon(current)()
                                }
                            }
                        }
                    }
                )

                // Progress visuals
                val progressFraction = if (ebookPages.size > 1) {
                    (currentPageIdx + 1).toFloat() / ebookPages.size
                } else if (hasAudioSource && totalAudioDurMs.longValue > 0L) {
                    (currentAudioPosMs.longValue.toFloat() / totalAudioDurMs.longValue).coerceIn(0f, 1f)
                } else {
                    0.15f
                }

                PlayGlossyProgressBar(
                    progress = progressFraction,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp, vertical = 6.dp),
                    height = 10.dp
                )
            }
        },
        bottomBar = {
            Surface(
                modifier = Modifier
                    .fillMaxWidth(),
                shape = RoundedCornerShape(topStart = 18.dp, topEnd = 18.dp),
                color = MaterialTheme.colorScheme.surface.copy(alpha = 0.98f),
                border = androidx.compose.foundation.BorderStroke(1.dp, LocalPlayColors.current.cardBorder.copy(alpha = 0.55f)),
                shadowElevation = 8.dp,
                tonalElevation = 6.dp
            ) {
                Column(
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 8.dp),
                    verticalArrangement = Arrangement.spacedBy(6.dp)
                ) {
                    // The paging row exists only for lessons with more than one page.
                    if (ebookPages.size > 1) {
                        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                            IconButton(
                                onClick = PreviousPageAction(ebookPages, scope, currentPageIdxState, repository, lessonId),
                                enabled = currentPageIdx > 0
                            ) {
                                Icon(Icons.Filled.KeyboardArrowLeft, contentDescription = "صفحه قبل")
                            }
                            // Shown one-based, so index 0 of 3 pages reads "1 / 3".
                            Text(
                                text = "${currentPageIdx + 1} / ${ebookPages.size}",
                                modifier = Modifier.weight(1f),
                                textAlign = TextAlign.Center
                            )
                            // On the last page the next button marks the lesson complete instead.
                            if (currentPageIdx < ebookPages.lastIndex) {
                                IconButton(onClick = NextPageAction(ebookPages, scope, currentPageIdxState, repository, lessonId)) {
                                    Icon(Icons.Filled.KeyboardArrowRight, contentDescription = "صفحه بعد")
                                }
                            } else {
                                IconButton(onClick = MarkLessonCompleteAction(scope, repository, lessonId, ebookPages, currentPageIdxState, downloadFeedbackState)) {
                                    Icon(Icons.Filled.Done, contentDescription = "پایان درس")
                                }
                            }
                        }
                    }

                    if (hasAudioSource) {
                        // An unknown duration pins the thumb at 0. A drag to 0.5 of a 120000 ms
                        // track seeks to 60000 and writes the position at once, so the thumb does
                        // not jump back before the next poll. With no known duration, every drag
                        // seeks to 0.
                        Slider(
                            value = if (totalAudioDurMs.longValue > 0L) {
                                (currentAudioPosMs.longValue.toFloat() / totalAudioDurMs.longValue).coerceIn(0f, 1f)
                            } else {
                                0f
                            },
                            onValueChange = { fraction ->
                                val target = (fraction * totalAudioDurMs.longValue).toLong()
                                player.seekTo(target)
                                currentAudioPosMs.longValue = target
                            }
                        )
                    }

                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // Plays or pauses the audio; without audio, TTS reads the page at the chosen speed.
                        IconButton(
                            onClick = PlayPauseAction(player, displayText, hasAudioSourceState, ttsState, playbackSpeedState)
                        ) {
                            // The buffering spinner takes priority over the pause glyph, so a
                            // stalled stream shows loading even while it is playing.
                            if (isBuffering) {
                                CircularProgressIndicator(modifier = Modifier.size(20.dp), strokeWidth = 2.dp)
                            } else if (isPlaying) {
                                Text("❚❚")
                            } else {
                                Icon(Icons.Filled.PlayArrow, contentDescription = null)
                            }
                        }
                        if (hasAudioSource) {
                            IconButton(onClick = SeekBackAction(player)) {
                                Replay5Icon(LocalPlayColors.current).invoke()
                            }
                            IconButton(onClick = SeekForwardAction(player)) {
                                Icon(Icons.Rounded.Forward5, contentDescription = "۵ ثانیه بعد")
                            }
                        }
                        TextButton(onClick = CyclePlaybackSpeedAction(player, playbackSpeedState)) {
                            Text("${playbackSpeed}x")
                        }
                        IconButton(onClick = OpenTextSettingsAction(showTextSettingsSheetState)) {
                            Icon(Icons.Filled.Settings, contentDescription = null)
                        }
                    }

                    audioError?.let {
                        Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.labelSmall)
                    }

                    // The download and the export share one progress value, so this bar shows
                    // whichever of them is running.
                    if (isDownloading || isExportingAudio) {
                        LinearProgressIndicator(
                            progress = { downloadProgress / 100f },
                            modifier = Modifier.fillMaxWidth()
                        )
                    }
                }
            }
        },
        snackbarHost = { SnackbarHost(snackbarHostState) }
    ) { innerPadding ->
        val pageBg = readerPageTheme.value.bgColor ?: MaterialTheme.colorScheme.background

        // The background comes before the inner padding so the colour fills behind the bars. The
        // 16 dp padding comes after verticalScroll, so it scrolls with the content.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(pageBg)
                .padding(innerPadding)
                .verticalScroll(mainScroll)
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // Optional video, then the interactive transcript.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                if (hasVideo) {
                    FilterChip(
                        selected = showVideoPlayer,
                        onClick = VideoPlayerToggle(player, showVideoPlayerState),
                        label = { VideoToggleLabel(showVideoPlayerState)() },
                        leadingIcon = { Icon(Icons.Filled.PlayArrow, contentDescription = null, modifier = Modifier.size(18.dp)) }
                    )
                }

                // Idioms Details
                FilterChip(
                    selected = showIdiomsSheet,
                    onClick = IdiomSheetOpen(showIdiomsSheetState),
                    label = { SpottedIdiomsTitle(isScanningIdiomsState, spottedIdiomsState)() },
                    leadingIcon = { IdiomsChipIcon() }
                )

                // The chip is hidden when no segments are active, yet the same flag also controls
                // automatic page flipping.
                if (activeTimedSegments.isNotEmpty()) {
                    FilterChip(
                        selected = autoFollowText,
                        onClick = AutoFollowToggle(autoFollowTextState),
                        label = { Text("Follow audio") },
                        leadingIcon = { Icon(Icons.Filled.Refresh, contentDescription = null, modifier = Modifier.size(18.dp)) }
                    )
                }

                // Save-to-phone chip, shown only when an audio URL exists and it hasn't been exported yet.
                val currentLesson = lesson
                // The lesson is copied into a local value so the null check and the audio URL
                // check read the same lesson.
                if (!currentLesson?.audioUrl.isNullOrBlank() && !isAudioSavedToPhone) {
                    // On success the saved-to-phone flag hides both this chip and the download button
                    // for this lesson.
                    FilterChip(
                        selected = false,
                        onClick = ExportAudioAction(scope, lessonState, isExportingAudioState, isDownloadingState, downloadProgressState, downloadFeedbackState, repository, isAudioSavedToPhoneState),
                        label = { SaveAudioChipLabel() },
                        enabled = !isExportingAudio && !isDownloading,
                        leadingIcon = { SaveAudioChipIcon() }
                    )
                }
            }

            if (hasVideo && showVideoPlayer) {
                val vId = lesson?.videoId
                if (!vId.isNullOrBlank()) {
                    // The card reports playback in seconds, which become milliseconds here, so
                    // 12.5 becomes 12500. Video playback then drives highlighting, page flips and
                    // auto-scroll through the same position state as the audio loop.
                    YouTubeVideoPlayerCard(
                        videoId = vId,
                        title = lesson?.title ?: "",
                        onCurrentSecond = { sec -> currentAudioPosMs.longValue = (sec * 1000).toLong() },
                        forceSeek = ytSeek.value,
                        forceSeekTick = ytSeekTick.intValue
                    )
                }
            }

            // Blank text shows a spinner while the lesson is loading. Once loading is over, it
            // shows a message and a reload button.
            if (displayText.isBlank()) {
                Column(
                    modifier = Modifier.fillMaxWidth().padding(vertical = 24.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    if (isLoadingLesson) {
                        CircularProgressIndicator()
                        Text(
                            text = "\u062f\u0631 \u062d\u0627\u0644 \u062f\u0631\u06cc\u0627\u0641\u062a \u0645\u062d\u062a\u0648\u0627\u06cc \u062f\u0631\u0633 \u0627\u0632 \u0633\u0631\u0648\u0631...",
                            style = MaterialTheme.typography.bodyLarge,
                            color = MaterialTheme.colorScheme.onSurfaceVariant
                        )
                    } else {
                        Text(
                            text = "\u0645\u062d\u062a\u0648\u0627\u06cc \u0627\u06cc\u0646 \u062f\u0631\u0633 \u0647\u0646\u0648\u0632 \u062f\u0631\u06cc\u0627\u0641\u062a \u0646\u0634\u062f\u0647 \u0627\u0633\u062a.",
                            style = MaterialTheme.typography.bodyLarge,
                            color = MaterialTheme.colorScheme.onSurfaceVariant
                        )
                        // The same load as on opening: only a saved page above 0 moves the reader.
                        Button(onClick = LoadLessonLauncher(scope, repository, lessonId, isLoadingLessonState, currentPageIdxState)) {
                            ReloadLessonButtonLabel()
                        }
                    }
                }
            } else {
                // The reader surface is laid out left-to-right.
                CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
                    // In segment mode each segment's text gets its own Text, so a piece's index
                    // equals its segment index for highlighting, offsets and long-press seeks.
                    // Otherwise the whole display text is a single piece.
                    val pieces = if (activeTimedSegments.isNotEmpty()) activeTimedSegments.map { it.text } else listOf(displayText)
                    val idiomBg = MaterialTheme.colorScheme.tertiaryContainer
                    val activeBg = MaterialTheme.colorScheme.primaryContainer
                    // Records this column's top within the scrolled column. The auto-scroll target
                    // adds each segment's offset inside the column to it.
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .onGloballyPositioned { readerCardTopY = it.positionInParent().y.toInt() },
                        verticalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        pieces.forEachIndexed { idx, piece ->
                            var layout by remember { mutableStateOf<TextLayoutResult?>(null) }
                            val annotated = buildAnnotatedString {
                                append(piece)
                                if (showIdiomHighlights) {
                                    // Matching ignores case because both the piece and the keys
                                    // are lowercased. The match ranges from the lowercased copy
                                    // are applied to the original piece, and the length guard
                                    // keeps a range inside the piece.
                                    val lower = piece.lowercase(Locale.US)
                                    idiomSurfaceMap.keys.filter { it.isNotEmpty() }.forEach { key ->
                                        var from = lower.indexOf(key)
                                        while (from >= 0 && from + key.length <= piece.length) {
                                            addStyle(SpanStyle(background = idiomBg), from, from + key.length)
                                            // Each search resumes after the previous match, so
                                            // matches never overlap. "Break the ice, break the
                                            // ice" with the key "break the ice" gets spans at
                                            // 0..13 and 15..28.
                                            from = lower.indexOf(key, from + key.length)
                                        }
                                    }
                                }
                            }
                            Text(
                                text = annotated,
                                style = TextStyle(
                                    fontSize = 18.sp * (readerFontScale.intValue / 100f),
                                    fontFamily = readerFont.value.family
                                ),
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .background(if (idx == activeSegIndex) activeBg else Color.Transparent)
                                    .onGloballyPositioned {
                                        if (activeTimedSegments.isNotEmpty()) {
                                            // Offsets are stored only in segment mode, keyed by
                                            // the piece index that activeSegIndex refers to.
                                            segmentYOffsets[idx] = it.positionInParent().y.toInt()
                                        }
                                    }
                                    .pointerInput(piece) {
                                        detectTapGestures(
                                            onLongPress = {
                                                activeTimedSegments.getOrNull(idx)?.let { segment ->
                                                    if (hasVideo && showVideoPlayer) {
                                                        ytSeek.value = segment.startMs
                                                        ytSeekTick.intValue += 1
                                                    } else if (hasAudioSource) {
                                                        player.seekTo(segment.startMs)
                                                    }
                                                }
                                            },
                                            onTap = { pos ->
                                                val offset = layout?.getOffsetForPosition(pos)
                                                if (offset != null) {
                                                    // The word grows outward from the tapped offset over
                                                    // letters only, so apostrophes and digits end it.
                                                    // Tapping the "o" in "don't stop" looks up "don". A
                                                    // tap with no letter on either side gives end ==
                                                    // start and looks nothing up.
                                                    var start = offset.coerceIn(0, piece.length)
                                                    while (start > 0 && piece[start - 1].isLetter()) start--
                                                    var end = offset.coerceIn(0, piece.length)
                                                    while (end < piece.length && piece[end].isLetter()) end++
                                                    if (end > start) {
                                                        // The whole piece, a segment or the entire page
                                                        // text, is sent as the context sentence. No idiom is
                                                        // passed, so the idiom fallback in lookupWord never
                                                        // applies to taps.
                                                        lookupWord(
                                                            scope = scope,
                                                            selectedWord = selectedWordState,
                                                            selectedContextSentence = selectedContextSentenceState,
                                                            leitnerMessage = saveInfoTextState,
                                                            dictError = dictErrorState,
                                                            dictEntry = dictEntryState,
                                                            isLoadingAi = isAiLoadingState,
                                                            repository = repository,
                                                            word = piece.substring(start, end),
                                                            contextSentence = piece,
                                                        )
                                                    }
                                                }
                                            }
                                        )
                                    },
                                onTextLayout = { layout = it }
                            )
                        }
                    }
                }
            }
        }
    }

    if (showTextSettingsSheet) {
        ModalBottomSheet(onDismissRequest = { showTextSettingsSheet = false }) {
            // Each callback receives the preferences and the holder it changes. The reset callback
            // receives all three holders.
            ReaderTextSettingsSheet(
                pageTheme = readerPageTheme.value,
                font = readerFont.value,
                fontScalePercent = readerFontScale.intValue,
                onThemeChange = ReaderThemeSelected(readerPrefsPrefs, readerPageTheme),
                onFontChange = ReaderFontSelected(readerPrefsPrefs, readerFont),
                onFontScaleChange = ReaderFontScaleSelected(readerPrefsPrefs, readerFontScale),
                onResetDefaults = ReaderPrefsReset(readerPrefsPrefs, readerPageTheme, readerFont, readerFontScale)
            )
        }
    }

    // Idioms bottom sheet
    if (showIdiomsSheet) {
        ModalBottomSheet(onDismissRequest = { showIdiomsSheet = false }) {
            LessonIdiomsSheetContent(
                spottedIdioms = spottedIdioms,
                isScanning = isScanningIdioms,
                highlightsEnabled = showIdiomHighlights,
                savedPhrases = savedIdiomPhrases,
                onHighlightsToggle = IdiomHighlightToggled(showIdiomHighlightsState),
                onPlayIdiom = IdiomSpeak(ttsState),
                // An idiom opened from the sheet is looked up with the sentence it was spotted in.
                onIdiomClick = IdiomSelected(showIdiomsSheetState, scope, selectedWordState, selectedContextSentenceState, saveInfoTextState, dictErrorState, dictEntryState, isAiLoadingState, repository),
                // A saved phrase joins savedIdiomPhrases in lowercase, as the idiom cards look it up;
                // the download feedback state shows the message in the snackbar.
                onSaveIdiom = IdiomSave(scope, repository, savedIdiomPhrasesState, downloadFeedbackState),
                onDismiss = IdiomSheetDismiss(showIdiomsSheetState)
            )
        }
    }

    // Rich dictionary sheet for the selected word
    if (selectedWord != null) {
        // Dismissing the sheet and its close button run the same action on the selected word's
        // holder.
        ModalBottomSheet(onDismissRequest = ClearSelectedWordAction(selectedWordState)) {
            RichDictionaryContent(
                word = selectedWord!!,
                contextSentence = selectedContextSentence.orEmpty(),
                dictEntry = dictEntry,
                isAiLoading = isAiLoading,
                dictError = dictError,
                saveInfoText = saveInfoText,
                onSpeakWord = WordSpeak(ttsState),
                // A retry asks the server's AI for the word, with the context sentence stored with
                // the original selection.
                onRetryLookup = EnrichWordClick(scope, isAiLoadingState, repository, selectedWordState, selectedContextSentenceState, dictEntryState, dictErrorState),
                onSaveToLeitner = AddToLeitnerCallback(scope, repository, selectedContextSentenceState, saveInfoTextState),
                onClose = ClearSelectedWordAction(selectedWordState)
            )
        }
    }

    if (showQuizDialog) {
        AlertDialog(
            onDismissRequest = CloseQuizDialogAction(showQuizDialogState),
            confirmButton = {
                TextButton(onClick = CloseQuizDialogAction(showQuizDialogState)) { QuizDialogCloseLabel() }
            },
            title = { QuizDialogTitle() },
            text = {
                Column(
                    modifier = Modifier.verticalScroll(rememberScrollState()),
                    verticalArrangement = Arrangement.spacedBy(10.dp)
                ) {
                    // Only one state shows at a time: the spinner, then the error, then the
                    // questions.
                    if (isQuizLoading) CircularProgressIndicator(modifier = Modifier.align(Alignment.CenterHorizontally))
                    else if (!quizErrorMsg.isNullOrBlank()) Text(quizErrorMsg!!, color = MaterialTheme.colorScheme.error)
                    else quizQuestions.forEachIndexed { qi, q ->
                        Text("${qi + 1}. ${q.question}", fontWeight = FontWeight.Bold)
                        q.options.forEachIndexed { oi, opt ->
                            val picked = selectedQuizAnswers[qi]
                            // Before a pick every option is neutral. After one, the correct option
                            // is tinted with the emerald colour and a wrong pick with the rose
                            // colour. With correctIndex 2 and pick 0, option 2 is emerald, option
                            // 0 is rose, and the rest stay neutral.
                            val bg = when {
                                picked == null -> MaterialTheme.colorScheme.surfaceVariant
                                oi == q.correctIndex -> FarsifyEmerald.copy(alpha = 0.2f)
                                picked == oi -> FarsifyRose.copy(alpha = 0.2f)
                                else -> MaterialTheme.colorScheme.surfaceVariant
                            }
                            Box(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .clip(RoundedCornerShape(10.dp))
                                    .background(bg)
                                    .clickable(onClick = SelectQuizAnswerAction(qi, oi, selectedQuizAnswersState))
                                    .padding(10.dp)
                            ) { Text(opt, style = MaterialTheme.typography.bodyMedium) }
                        }
                        // The explanation appears once any option of this question is picked,
                        // provided it is not blank.
                        if (selectedQuizAnswers.containsKey(qi) && q.explanationFa.isNotBlank()) {
                            Text(q.explanationFa, style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.primary)
                        }
                    }
                }
            }
        )
    }
}

// Resets the dictionary panel and looks the word up; a spotted idiom fills in the
// detected phrase, or the whole entry when the lookup returns nothing.
fun lookupWord(
    scope: CoroutineScope,
    selectedWord: MutableState<String?>,
    selectedContextSentence: MutableState<String?>,
    leitnerMessage: MutableState<String?>,
    dictError: MutableState<String?>,
    dictEntry: MutableState<RichDictEntry?>,
    isLoadingAi: MutableState<Boolean>,
    repository: GalvarenRepository,
    word: String,
    contextSentence: String?,
    idiom: LessonSpottedIdiom? = null,
) {
    // Setting the word first opens the dictionary sheet at once. The clears that follow make the
    // sheet start blank instead of showing the previous word's entry, error or message.
    selectedWord.value = word
    selectedContextSentence.value = contextSentence
    leitnerMessage.value = null
    dictError.value = null
    dictEntry.value = null
    // Each tap counts against the free tier's daily offline-dictionary words; once they are used
    // up, the message is shown in place of a lookup.
    val quotaMessage = repository.trackWordSelection(word, contextSentence.orEmpty())
    // A non-blank quota message takes the message slot and turns the spinner off, and no lookup
    // coroutine is started.
    if (quotaMessage.isNotBlank()) {
        leitnerMessage.value = quotaMessage
        isLoadingAi.value = false
        return
    }
    // The sheet shows its spinner until the lookup returns, whichever way it ends.
    isLoadingAi.value = true
    // The states below are written when the repository call returns, after lookupWord itself has
    // already returned, and only while this word is still the selected one: a later tap's lookup
    // owns the panel and its spinner.
    scope.launch {
        // Tapping "run" and then "walk" before the first reply arrives discards the "run" result,
        // because the selected word no longer matches. Tapping the same word twice lets both
        // replies through.
        val r = repository.lookupWordRich(word, contextSentence)
        if (selectedWord.value != word) return@launch
        when (r) {
            is ActionResult.Success -> {
                var data = r.data
                // An entry found without a detected phrase, for a lookup that came with an idiom,
                // gets the idiom attached as its detected phrase. An entry that already has a
                // detected phrase keeps it.
                if (data != null && data.detectedPhrase == null && idiom != null) {
                    data = data.copy(
                        detectedPhrase = DictDetectedPhrase(
                            phrase = idiom.phrase,
                            type = idiom.type,
                            meaningFa = idiom.meaningFa,
                            meaningEn = idiom.meaningEn,
                            example = idiom.example,
                        ),
                    )
                } else if (data == null && idiom != null) {
                    // A lookup that succeeds without data builds an entry from the idiom alone.
                    // Its translation falls back from the Farsi meaning to the English one when
                    // the Farsi is blank, its part of speech is "phrasal verb" only for the type
                    // "phrasal_verb", and its example falls back to the sentence the idiom was
                    // spotted in.
                    data = RichDictEntry(
                        word = idiom.phrase,
                        translation = idiom.meaningFa.ifBlank { idiom.meaningEn },
                        partOfSpeech = if (idiom.type == "phrasal_verb") "phrasal verb" else "idiom",
                        detectedPhrase = DictDetectedPhrase(
                            phrase = idiom.phrase,
                            type = idiom.type,
                            meaningFa = idiom.meaningFa,
                            meaningEn = idiom.meaningEn,
                            example = idiom.example,
                        ),
                        example = idiom.example.ifBlank { idiom.sentenceContext },
                        sources = listOf(idiom.sourceLabel),
                    )
                }
                // When there is no data and no idiom, the entry stays null and no error is
                // written.
                dictEntry.value = data
            }
            is ActionResult.Error -> dictError.value = r.message
        }
        isLoadingAi.value = false
    }
}

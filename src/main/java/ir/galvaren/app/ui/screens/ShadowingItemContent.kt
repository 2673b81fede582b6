/*
 * Lays out one lazy-list item of the shadowing screen: a pair of mode buttons, then either the
 * audio practice card or an embedded YouTube player. Which card appears depends on activeVideoId
 * and isAudioOnlyMode. Because isAudioOnlyMode is read through MutableState, flipping it
 * recomposes this item and swaps the card. The player, TTS, speed, playback-state and position
 * states are not read here; they are handed on unchanged to ShadowingCardContent.
 */
package ir.galvaren.app.ui.screens

import android.speech.tts.TextToSpeech
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.media3.exoplayer.ExoPlayer
import ir.galvaren.app.core.theme.PlayExtendedColors
import ir.galvaren.app.data.repository.SuggestedShadowingVideo
import ir.galvaren.app.ui.components.PlayOutlined3DButton
import ir.galvaren.app.ui.components.PlayTactileCard
import ir.galvaren.app.ui.components.YouTubeVideoPlayerCard

@Composable
internal fun LazyItemScope.ShadowingItemContent(
    activeVideoId: String?,
    activeVideo: SuggestedShadowingVideo?,
    play: PlayExtendedColors,
    isAudioOnlyMode: MutableState<Boolean>,
    hasAudioMedia: MutableState<Boolean>,
    exoPlayer: ExoPlayer,
    activeSeg: TimedSegment?,
    speed: MutableFloatState,
    tts: MutableState<TextToSpeech?>,
    exoIsPlaying: MutableState<Boolean>,
    audioDurMs: MutableLongState,
    audioPosMs: MutableLongState,
    videoModeButtonContent: @Composable RowScope.() -> Unit,
    audioModeButtonContent: @Composable RowScope.() -> Unit,
) {
    Column(
        verticalArrangement = Arrangement.spacedBy(space = 8.dp),
    ) {
        // Mode switch is only offered when there is a video to switch away from
        if (!activeVideoId.isNullOrBlank()) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Both buttons derive selected from the same flag, so exactly one of them is
                // highlighted at any time. Equal weight(1f) splits the row width evenly between
                // them.
                PlayOutlined3DButton(
                    onClick = AudioOnlyModeOff(isAudioOnlyMode),
                    modifier = Modifier.weight(1f),
                    selected = !isAudioOnlyMode.value,
                    accent = play.secondaryAction,
                    horizontalPadding = 36.dp,
                    verticalPadding = 11.dp,
                    content = { videoModeButtonContent() },
                )
                PlayOutlined3DButton(
                    onClick = AudioOnlyModeOn(isAudioOnlyMode),
                    modifier = Modifier.weight(1f),
                    selected = isAudioOnlyMode.value,
                    accent = play.primaryAction,
                    horizontalPadding = 36.dp,
                    verticalPadding = 11.dp,
                    content = { audioModeButtonContent() },
                )
            }
        }
        // Without a video, or in audio-only mode, the audio practice card is shown instead
        if (activeVideoId.isNullOrBlank() || isAudioOnlyMode.value) {
            // This branch also covers a null or blank video id, so the audio card is the only
            // content whenever no video exists, whatever the mode.
            PlayTactileCard(
                cornerRadius = 18.dp,
                elevated = true,
            ) {
                // The arguments are positional, so their order must match ShadowingCardContent's
                // parameter order.
                ShadowingCardContent(
                    play,
                    activeVideo,
                    hasAudioMedia,
                    exoPlayer,
                    activeSeg,
                    speed,
                    tts,
                    exoIsPlaying,
                    audioDurMs,
                    audioPosMs
                )
            }
        } else {
            // In this else branch activeVideoId is non-null, because isNullOrBlank returned false,
            // so it can be passed as a non-null String.
            YouTubeVideoPlayerCard(
                videoId = activeVideoId,
                title = activeVideo?.title ?: "ویدیو شدووینگ",
                true,
            )
        }
    }
}

/*
 * Draws the inside of the play/stop button. Its icon and label switch on the shared playing flag,
 * and the current speed is shown while idle.
 */
package ir.galvaren.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.VolumeUp
import androidx.compose.material.icons.rounded.Stop
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/** محتوای دکمهٔ پخش/توقف. */
internal class ShadowingPlayButtonContent(
    private val isSegmentPlaying: MutableState<Boolean>,
    private val speed: MutableFloatState
) {
    /**
     * Both states are read during composition, so the content redraws when playback starts or
     * stops or the speed changes.
     */
    @Composable
    operator fun invoke(scope: RowScope) {
        Icon(
            if (isSegmentPlaying.value) Icons.Rounded.Stop else Icons.AutoMirrored.Rounded.VolumeUp,
            null,
            Modifier.size(18.dp)
        )
        // The idle label embeds the raw float, so speed 1.0 shows as "پخش (1.0x)". maxLines 1
        // keeps the button one line high.
        Text(
            if (isSegmentPlaying.value) "توقف پخش" else "پخش (${speed.floatValue}x)",
            fontWeight = FontWeight.Black,
            maxLines = 1
        )
    }
}

/*
 * Toggles microphone recording into recordFile from one tap handler: while not recording it asks
 * for RECORD_AUDIO if missing, else pauses segment playback and starts a new MediaRecorder; while
 * recording it stops and releases that recorder. The recorder, flags and status text are shared
 * with the screen through MutableState.
 */
package ir.galvaren.app.ui.screens

import android.content.Context
import android.content.pm.PackageManager
import android.media.MediaRecorder
import android.os.Build
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.core.content.ContextCompat
import androidx.media3.exoplayer.ExoPlayer
import java.io.File

internal class RecordToggleAction(
    private val context: Context,
    private val permissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
    private val exoPlayer: ExoPlayer,
    private val recordFile: File,
    private val isRecording: androidx.compose.runtime.MutableState<Boolean>,
    private val isSegmentPlaying: androidx.compose.runtime.MutableState<Boolean>,
    private val recorderState: androidx.compose.runtime.MutableState<MediaRecorder?>,
    private val hasRecording: androidx.compose.runtime.MutableState<Boolean>,
    private val statusMsg: androidx.compose.runtime.MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        if (!isRecording.value) {
            // Without permission the launcher is started and the call returns; nothing here
            // retries, so recording starts only on a later tap.
            if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                permissionLauncher.launch(android.Manifest.permission.RECORD_AUDIO)
                return
            }
            try {
                // Segment playback is stopped first so it does not run while the microphone
                // records.
                isSegmentPlaying.value = false
                exoPlayer.pause()

                recorderState.value?.release()
                // The Context constructor exists from API 31 (S); older devices use the deprecated
                // no-argument one.
                val newRecorder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    MediaRecorder(context)
                } else {
                    @Suppress("DEPRECATION")
                    MediaRecorder()
                }
                // Held before it is set up, so a failed prepare or start still releases it below.
                recorderState.value = newRecorder
                // MediaRecorder needs this order: source, format, encoder, file, prepare, start;
                // any throw lands in the catch below.
                newRecorder.apply {
                    setAudioSource(MediaRecorder.AudioSource.MIC)
                    setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
                    setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
                    setOutputFile(recordFile.absolutePath)
                    prepare()
                    start()
                }
                isRecording.value = true
                // Cleared because the new take overwrites recordFile and is not finished yet.
                hasRecording.value = false
                statusMsg.value = "در حال ضبط صدای شما... جمله را با صدای بلند بخوانید."
            } catch (e: Exception) {
                recorderState.value?.release()
                recorderState.value = null
                statusMsg.value = "خطا در ضبط صدا: ${e.message}"
            }
        } else {
            try {
                recorderState.value?.stop()
                recorderState.value?.release()
                recorderState.value = null
                isRecording.value = false
                hasRecording.value = true
                statusMsg.value = "صدای شما ضبط شد! می‌توانید گوش دهید یا ارزیابی هوشمند بگیرید."
            } catch (e: Exception) {
                isRecording.value = false
            }
        }
    }
}

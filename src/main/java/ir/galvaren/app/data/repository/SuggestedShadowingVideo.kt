package ir.galvaren.app.data.repository

/**
 * hasVideo and hasAudio are stored flags, not derived from videoId or audioUrl. timestampsJson is
 * the server's timed sentences as raw JSON, read with parseTimedSegments like a lesson's.
 */
data class SuggestedShadowingVideo(
    val id: String,
    val videoId: String,
    val title: String,
    val author: String,
    val level: String,
    val category: String,
    val thumbnail: String,
    val audioUrl: String,
    val isNew: Boolean,
    val hasVideo: Boolean,
    val hasAudio: Boolean,
    val timestampsJson: String? = null,
)

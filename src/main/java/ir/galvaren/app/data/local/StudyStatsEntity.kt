package ir.galvaren.app.data.local

/**
 * id defaults to 1 and every counter starts at zero when omitted.
 */
data class StudyStatsEntity(
    val id: Int = 1,
    val xp: Int = 0,
    val streakDays: Int = 0,
    val wordsReviewedToday: Int = 0,
    val lessonsCompleted: Int = 0,
    val lastStudyDate: String = ""
)

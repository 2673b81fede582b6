package ir.galvaren.app.data.local

import androidx.annotation.Keep

/**
 * اصطلاح یا عبارت یافته‌شده در متن درس.
 */
@Keep
data class LessonSpottedIdiom(
    val phrase: String,
    val type: String,
    val surface: String,
    val meaningFa: String = "",
    val meaningEn: String = "",
    val example: String = "",
    val sentenceContext: String = "",
    val sourceLabel: String = "فرهنگ اصطلاحات فونتیکا"
)

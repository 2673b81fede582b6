package ir.galvaren.app.data.repository

import com.google.gson.JsonObject
import ir.galvaren.app.data.local.DictationItemEntity

internal suspend fun GalvarenRepository.fetchDictationFeed(
    excludeIds: List<String>,
    limit: Int,
    level: String,
    source: String
): ActionResult<List<DictationItemEntity>> {
    return try {
        // An empty list becomes null rather than an empty string, so no exclude value is passed.
        val excludeParam = excludeIds.takeIf { it.isNotEmpty() }?.joinToString(",")
        val levelParam = when (level) {
            "همه", "all" -> "all"
            else -> level
        }
        
        val response = api.getDictationSentences(limit, levelParam, source, excludeParam)
        if (response.isSuccessful && response.body() != null) {
            val sentencesArray = response.body()?.getAsJsonArray("sentences")
            val items = mutableListOf<DictationItemEntity>()
            
            if (sentencesArray != null) {
                for (element in sentencesArray) {
                    // A non-object element or a non-primitive field throws here; the catch below
                    // turns that into an Error for the whole fetch.
                    val obj = element.asJsonObject
                    // Elements missing id or sentence are skipped, not reported.
                    val id = obj.optString("id") ?: continue
                    val sentence = obj.optString("sentence") ?: continue
                    val videoUrl = obj.optString("videoUrl")
                    // Without mediaType, a non-blank videoUrl means "video", else "audio";
                    // sourceType then follows mediaType (video → "movie", otherwise "preset"), so
                    // this must come first.
                    val mediaType = obj.optString("mediaType") ?: if (!videoUrl.isNullOrBlank()) "video" else "audio"
                    val sourceType = obj.optString("sourceType") ?: if (mediaType == "video") "movie" else "preset"
                    val translationFa = obj.optString("translationFa") ?: ""
                    val itemLevel = obj.optString("level") ?: "A1"
                    val sourceTitle = obj.optString("sourceTitle") ?: ""
                    val accent = obj.optString("accent") ?: "US"
                    val movieTitle = obj.optString("movieTitle")
                    val characterName = obj.optString("characterName")
                    val audioUrl = obj.optString("audioUrl")
                    
                    items.add(DictationItemEntity(
                        id, sentence, translationFa, itemLevel, sourceTitle, accent,
                        sourceType, mediaType, movieTitle, characterName, audioUrl, videoUrl
                    ))
                }
            }
            
            // An empty list, from no array or all elements skipped, is reported as not found and
            // nothing is upserted.
            if (items.isNotEmpty()) {
                dao.upsertDictationItems(items)
                ActionResult.Success(items)
            } else {
                ActionResult.Error("تمرینی برای این فیلتر یافت نشد.")
            }
        } else {
            ActionResult.Error("تمرینی برای این فیلتر یافت نشد.")
        }
    } catch (e: Exception) {
        ActionResult.Error(e.message ?: "خطا در دریافت تمرین‌های دیکته")
    }
}

/**
 * Absent keys and JSON nulls both give null, so the `?:` defaults cover both.
 */
private fun JsonObject.optString(key: String): String? {
    return if (has(key) && !get(key).isJsonNull) get(key).asString else null
}

package ir.galvaren.app.data.repository

import android.content.Context
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import ir.galvaren.app.GalvarenApp
import ir.galvaren.app.core.auth.SessionManager
import ir.galvaren.app.data.local.DictEnglishDef
import ir.galvaren.app.data.local.DictSense
import ir.galvaren.app.data.local.DictationItemEntity
import ir.galvaren.app.data.local.DictionaryCacheEntity
import ir.galvaren.app.data.local.GalvarenDao
import ir.galvaren.app.data.local.LessonEntity
import ir.galvaren.app.data.local.LessonSpottedIdiom
import ir.galvaren.app.data.local.NativeFullDictionaryEngine
import ir.galvaren.app.data.local.OfflineDictionaryStore
import ir.galvaren.app.data.local.PendingSyncOpEntity
import ir.galvaren.app.data.local.RichDictEntry
import ir.galvaren.app.data.local.RoadmapNodeEntity
import ir.galvaren.app.data.local.StudyStatsEntity
import ir.galvaren.app.data.local.UserWordEntity
import ir.galvaren.app.data.media.AudioDownloadManager
import ir.galvaren.app.data.remote.ApiClient
import ir.galvaren.app.data.remote.GalvarenApi
import ir.galvaren.app.data.sync.SyncCoordinator
import ir.galvaren.app.data.sync.SyncUiState
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import retrofit2.Response

/**
 * The app's one data source for the screens: Room through the dao, the two offline dictionaries,
 * the server through [api], and the outbox that [SyncCoordinator] sends. It uses the app's own
 * SessionManager, database and dictionaries, so a login made here is the one the UI observes.
 */
class GalvarenRepository(context: Context) {
    private val app = context.applicationContext as GalvarenApp
    val sessionManager: SessionManager = app.sessionManager
    val dao: GalvarenDao = app.database.dao()
    val fullDictionary: NativeFullDictionaryEngine = app.fullDictionary
    val fallbackJsonDict: OfflineDictionaryStore = app.offlineDictionary
    val gson = Gson()
    val api: GalvarenApi = ApiClient.create(sessionManager)

    val syncState: StateFlow<SyncUiState> = SyncCoordinator.state

    // ── Shared helpers ───────────────────────────────────────────────────

    /** Queues a change for the server; the next sync sends it under [scope]. */
    suspend fun enqueueOutbox(scope: String, payload: Map<String, Any?>) {
        dao.insertPendingSyncOp(PendingSyncOpEntity(UUID.randomUUID().toString(), scope, gson.toJson(payload)))
    }

    fun toIsoUtc(ms: Long): String =
        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US)
            .apply { timeZone = TimeZone.getTimeZone("UTC") }
            .format(Date(ms))

    fun computeNextReviewAt(days: Int): Long = System.currentTimeMillis() + days * 86_400_000L

    /**
     * Adds XP to the single stats row and keeps the daily streak: a study day right after the last
     * one extends it, a gap starts it again at 1. [countsAsReview] also counts a reviewed word today.
     */
    suspend fun awardXp(xp: Int, countsAsReview: Boolean) {
        val stats = dao.getStudyStats() ?: StudyStatsEntity()
        val day = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        val today = day.format(Date())
        val yesterday = day.format(Date(System.currentTimeMillis() - 86_400_000L))
        val streak = when (stats.lastStudyDate) {
            today -> stats.streakDays.coerceAtLeast(1)
            yesterday -> stats.streakDays + 1
            else -> 1
        }
        val reviewed = (if (stats.lastStudyDate == today) stats.wordsReviewedToday else 0) + if (countsAsReview) 1 else 0
        val updated = stats.copy(xp = stats.xp + xp, streakDays = streak, wordsReviewedToday = reviewed, lastStudyDate = today)
        dao.upsertStudyStats(updated)
        enqueueOutbox("gamification", mapOf("xpGained" to xp, "xp" to updated.xp, "streakDays" to streak, "lastStudyDate" to today))
    }

    /** The server's "message" (or "error") from an error body, else [fallback]. */
    fun extractApiError(response: Response<*>, fallback: String): String = response.extractApiError(fallback)

    @JvmName("extractApiErrorOf")
    fun Response<*>.extractApiError(fallback: String): String = try {
        val json = errorBody()?.string()?.let { JsonParser.parseString(it) }?.takeIf { it.isJsonObject }?.asJsonObject
            ?: (body() as? JsonObject)
        (json?.get("message") ?: json?.get("error"))?.takeUnless { it.isJsonNull }?.asString?.takeIf { it.isNotBlank() } ?: fallback
    } catch (_: Exception) {
        fallback
    }

    /** What a member answers when the server could not be reached at all. */
    private fun networkError(e: Exception) = ActionResult.Error("اتصال به سرور برقرار نشد: ${e.localizedMessage ?: "خطای شبکه"}")

    // ── Sync ─────────────────────────────────────────────────────────────

    /**
     * Returns the state produced by the coordinator's full sync.
     */
    suspend fun syncNow(): SyncUiState = SyncCoordinator.runFullSync()

    /** Starts a sync on the app's scope and returns at once. */
    fun triggerSyncNow() {
        app.applicationScope.launch { syncNow() }
    }

    suspend fun addWordToLeitner(
        word: String,
        meaning: String,
        partOfSpeech: String,
        phonetic: String,
        exampleSentence: String
    ): ActionResult<Unit> {
        // Lowercasing with Locale.US and trimming makes every casing of a word map to one row, and
        // the casing does not depend on the device language.
        val normalizedWord = word.lowercase(Locale.US).trim()
        if (normalizedWord.isBlank()) {
            return ActionResult.Error("لغت نامعتبر است.")
        }

        val existing = dao.getWord(normalizedWord)
        // Only words not already in the Leitner box count against the free daily quota
        val isNewArrival = existing?.status != "learning"

        if (isNewArrival) {
            if (!sessionManager.canAddLeitnerWordToday(normalizedWord)) {
                return ActionResult.Error(
                    "در حالت رایگان روزانه تا ۲ واژه جدید به لایتنر اضافه می‌شود (واژگان قبلی همیشه قابل مرور هستند). " +
                        "برای ثبت نامحدود اشتراک تهیه کنید."
                )
            }
            // The check above runs for every new arrival, but only unpaid sessions record the word
            // against today's quota.
            if (!sessionManager.session.value.isPaid) {
                sessionManager.recordLeitnerWordAddedToday(normalizedWord)
            }
        }

        val now = System.currentTimeMillis()
        // An existing word keeps its stage, schedule, counts and history; only the text fields and
        // status are replaced. A brand-new word starts at stage 1 and is due now.
        val entity =
            UserWordEntity(
                word = normalizedWord,
                meaning = meaning,
                partOfSpeech = partOfSpeech,
                phonetic = phonetic,
                exampleSentence = exampleSentence,
                status = "learning",
                leitnerStage = existing?.leitnerStage ?: 1,
                lastReviewedAt = existing?.lastReviewedAt ?: 0L,
                nextReviewAt = existing?.nextReviewAt ?: now,
                correctCount = existing?.correctCount ?: 0,
                incorrectCount = existing?.incorrectCount ?: 0,
                reviewHistoryJson = existing?.reviewHistoryJson ?: "[]",
                updatedAt = now
            )

        dao.upsertWord(entity)
        // Queued after the local write so the sync copy matches the stored entity's stage and due
        // date.
        enqueueOutbox(
            "vocab",
            mapOf(
                "action" to "upsert",
                "word" to normalizedWord,
                "meaning" to meaning,
                "partOfSpeech" to partOfSpeech,
                "phonetic" to phonetic,
                "example_sentence" to exampleSentence,
                "status" to "learning",
                "leitner_stage" to entity.leitnerStage,
                "nextReviewDate" to toIsoUtc(entity.nextReviewAt)
            )
        )
        return ActionResult.Success(Unit)
    }

    /**
     * Records one review answer: reschedules the word, awards XP, stores it, then queues the change
     * for sync.
     */
    suspend fun reviewLeitnerWord(
        wordEntity: UserWordEntity,
        knewIt: Boolean,
    ) {
        // Indexed by stage minus one; index 0 is also the reset interval after a wrong answer.
        val intervals = intArrayOf(1, 3, 7, 14, 30)
        // Stored stages outside 1..5 are clamped before any lookup into intervals.
        val oldStage = wordEntity.leitnerStage.coerceIn(1, 5)
        val now = System.currentTimeMillis()
        val isDueRightNow = wordEntity.nextReviewAt <= now
        // Malformed or non-array history counts as empty, so a stage-1 word then stays at stage 1.
        val history = try {
            val el = JsonParser.parseString(wordEntity.reviewHistoryJson)
            if (el.isJsonArray) el.asJsonArray else JsonArray()
        } catch (_: Exception) {
            JsonArray()
        }

        val (nextReviewAt, newStage) = when {
            !knewIt -> computeNextReviewAt(intervals[0]) to 1
            // An early correct answer keeps the existing schedule and stage unchanged.
            !isDueRightNow -> wordEntity.nextReviewAt to oldStage
            else -> {
                if (oldStage != 1) {
                    val nextStage = oldStage + 1
                    // intervals[oldStage] is the new stage's interval, e.g. 3 -> 4 uses 14; passing
                    // stage 5 gives stage 6, due now.
                    val at = if (nextStage <= 5) computeNextReviewAt(intervals[oldStage]) else now
                    at to nextStage
                } else {
                    val lastObject = history.takeIf { it.size() > 0 }
                        ?.get(history.size() - 1)
                        ?.takeIf { it.isJsonObject }
                        ?.asJsonObject
                    // Leaving stage 1 needs the previous recorded answer to be correct and at stage 1;
                    // otherwise it restarts at stage 1.
                    when {
                        lastObject == null -> computeNextReviewAt(intervals[0]) to 1
                        lastObject["isCorrect"]?.takeUnless { it.isJsonNull }?.asBoolean != true ->
                            computeNextReviewAt(intervals[0]) to 1
                        lastObject["stageBefore"]?.takeUnless { it.isJsonNull }?.asInt == 1 ->
                            computeNextReviewAt(intervals[1]) to 2
                        else -> {
                            val stageAfter = lastObject["stageAfter"]?.takeUnless { it.isJsonNull }?.asInt
                            when {
                                stageAfter == null -> computeNextReviewAt(intervals[0]) to 1
                                stageAfter == 1 -> computeNextReviewAt(intervals[1]) to 2
                                else -> computeNextReviewAt(intervals[0]) to 1
                            }
                        }
                    }
                }
            }
        }

        // Stage 6 only arises from a due correct answer at stage 5.
        val isKnown = knewIt && isDueRightNow && newStage > 5
        val reviewedStage = newStage.coerceIn(1, 5)
        val status = if (isKnown) "known" else "learning"
        // Bonus only when the stage rose, e.g. correct at stage 3 -> 4 earns 2 + 14 = 16 XP; wrong
        // earns 1.
        val stageXpBonus = if (knewIt && isDueRightNow && (isKnown || reviewedStage > oldStage)) {
            when (oldStage) {
                1 -> 5; 2 -> 9; 3 -> 14; 4 -> 20; 5 -> 30; else -> 0
            }
        } else {
            0
        }
        val xpGained = (if (knewIt) 2 else 1) + stageXpBonus
        val entry = JsonObject().apply {
            addProperty("date", toIsoUtc(now))
            addProperty("isCorrect", knewIt)
            addProperty("stageBefore", oldStage)
            addProperty("stageAfter", reviewedStage)
        }
        // Appended after scheduling, so the stage-1 check above saw the previous answer.
        history.add(entry)
        val historyJson = history.toString()
        val updated = wordEntity.copy(
            status = status,
            leitnerStage = reviewedStage,
            lastReviewedAt = now,
            nextReviewAt = nextReviewAt,
            correctCount = wordEntity.correctCount + if (knewIt) 1 else 0,
            incorrectCount = wordEntity.incorrectCount + if (knewIt) 0 else 1,
            reviewHistoryJson = historyJson,
            updatedAt = now,
        )
        dao.upsertWord(updated)
        awardXp(xpGained, true)
        // Sent as a parsed list rather than a JSON string; an unparsable history sends an empty list.
        val historyPayload = try {
            gson.fromJson<List<Any?>>(
                historyJson,
                object : TypeToken<List<Any?>>() {}.type
            ) ?: emptyList()
        } catch (_: Exception) {
            emptyList()
        }
        enqueueOutbox(
            "vocab",
            mapOf(
                "action" to if (status == "known") "mark_known" else "upsert",
                "word" to updated.word,
                "meaning" to updated.meaning,
                "status" to updated.status,
                "leitner_stage" to updated.leitnerStage,
                "last_reviewed" to toIsoUtc(now),
                "nextReviewDate" to toIsoUtc(nextReviewAt),
                "correct_count" to updated.correctCount,
                "incorrect_count" to updated.incorrectCount,
                "review_history" to historyPayload,
            ),
        )
    }

    suspend fun createOrCheckTransaction(
        planId: String,
        planPrice: Long,
        trackingCode: String?
    ): ActionResult<TransactionStatusDto> {
        return try {
            val body =
                mutableMapOf<String, Any>(
                    "planId" to planId,
                    "planPrice" to planPrice,
                    "submitManualNotice" to false
                )
            if (!trackingCode.isNullOrBlank()) {
                body["trackingCode"] = trackingCode.trim()
            }
            val response = api.checkOrCreateTransaction(body)
            val payload = response.body()
            // Success needs an HTTP success status, a body, and "success" equal to true.
            if (!response.isSuccessful || payload == null || payload.get("success")?.asBoolean != true) {
                return ActionResult.Error(
                    extractApiError(response, "خطا در استعلام تراکنش.")
                )
            }
            // A missing field and an explicit JSON null are treated the same and fall back to
            // defaults.
            val activated = payload.get("activated")?.takeUnless { it.isJsonNull }?.asBoolean ?: false
            if (activated) {
                syncNow()
            }
            val basePrice = payload.get("basePrice")?.takeUnless { it.isJsonNull }?.asLong ?: planPrice
            val payableAmount = payload.get("payableAmount")?.takeUnless { it.isJsonNull }?.asLong ?: planPrice
            // When the server omits the offset, it is derived as payable minus base and never
            // negative. For example, 100350 minus 100000 gives 350.
            val offset = payload.get("offset")?.takeUnless { it.isJsonNull }?.asLong
                ?: (payableAmount - basePrice).coerceAtLeast(0L)
            ActionResult.Success(
                TransactionStatusDto(
                    payableAmount = payableAmount,
                    basePrice = basePrice,
                    offset = offset,
                    activated = activated,
                    planTitle = payload.get("planTitle")?.takeUnless { it.isJsonNull }?.asString
                )
            )
        } catch (e: Exception) {
            // Any exception, including one from malformed payload fields, becomes an Error.
            ActionResult.Error("خطا در استعلام تراکنش: ${e.localizedMessage ?: "خطای شبکه"}")
        }
    }

    suspend fun fetchDictationFeed(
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
     * Dictionary orchestration:
     *  1) Local cache hit (rich)
     *  2) Offline full dictionary lookup (rich)
     *  3) Offline legacy dictionary lookup (DictEntry)
     *  4) Online enrichment, returned as is
     */
    suspend fun lookupWordRich(rawWord: String, contextSentence: String? = ""): ActionResult<RichDictEntry?> {
        val contextSentence = contextSentence.orEmpty()
        // Strips surrounding whitespace, guillemets, quotes, brackets and punctuation, e.g. `«Hello!»`
        // becomes `Hello`.
        val cleaned = rawWord.trim().replace(Regex("^[\\s«»\"'.,!?;:()\\[\\]]+|[\\s«»\"'.,!?;:()\\[\\]]+$"), "").trim()
        if (cleaned.isBlank()) return ActionResult.Success(null)

        val normalized = cleaned.lowercase(Locale.US)
        // The same word in different sentences caches separately, e.g. `run|he went for a run`, keyed
        // on only the first 80 characters of context.
        val ctxKey = contextSentence.trim().take(80).lowercase(Locale.US)
        val cacheKey = "$normalized|$ctxKey"

        // 1) Local cache hit
        val cached = dao.getCachedDictEntry(cacheKey)
        if (cached != null) {
            try {
                // Unreadable or null cached JSON falls through to the offline lookups instead of
                // failing.
                gson.fromJson(cached.resultJson, RichDictEntry::class.java)?.let { return ActionResult.Success(it) }
            } catch (_: Exception) {}
        }

        // 2) Offline full dictionary
        fullDictionary.lookup(cleaned, contextSentence)?.let { offline ->
            return ActionResult.Success(offline)
        }

        // 3) Offline legacy dictionary (DictEntry) → wrap to RichDictEntry
        fallbackJsonDict.lookup(cleaned)?.let { legacy ->
            val rawPhonetic = legacy.phonetic
            // Slashes are added only around a non-blank phonetic, e.g. `ran` becomes `/ran/`.
            val phonetic = if (rawPhonetic.isNotBlank()) "/$rawPhonetic/" else ""
            val rich = RichDictEntry(
                word = legacy.word,
                translation = legacy.meaningFa,
                partOfSpeech = legacy.partOfSpeech,
                level = legacy.level,
                ipaUs = phonetic,
                sensesList = listOf(
                    DictSense(pos = legacy.partOfSpeech, fa = legacy.meaningFa,
                              exEn = legacy.exampleEn, exFa = legacy.exampleFa)
                ),
                englishDefs = if (legacy.englishDef.isNotBlank()) listOf(
                    DictEnglishDef(source = "واژه‌نامه", def = legacy.englishDef)
                ) else emptyList(),
                example = legacy.exampleEn,
                exampleTranslation = legacy.exampleFa,
                sources = listOf("هسته آفلاین")
            )
            return ActionResult.Success(rich)
        }

        // 4) Online enrichment
        return enrichWordOnline(cleaned, contextSentence, "offline")
    }

    suspend fun uploadPaymentReceipt(
        planId: String,
        amount: Long,
        trackingCode: String,
        sourceCard: String,
        notes: String,
        imageBytes: ByteArray?,
        fileName: String?,
    ): ActionResult<String> =
        try {
            val textType = "text/plain".toMediaType()
            // Null bytes send no file part; the part is always labelled JPEG whatever fileName says.
            val part = imageBytes?.let {
                MultipartBody.Part.createFormData(
                    "file",
                    fileName ?: "receipt.jpg",
                    it.toRequestBody("image/jpeg".toMediaType()),
                )
            }
            val resp = api.uploadPaymentReceipt(
                part,
                planId.toRequestBody(textType),
                amount.toString().toRequestBody(textType),
                trackingCode.trim().toRequestBody(textType),
                sourceCard.filter { ch -> ch.isDigit() }.toRequestBody(textType),
                notes.trim().toRequestBody(textType),
            )
            val body = resp.body()
            // Both HTTP success and a true "success" field are required; a non-boolean field throws
            // into the catch below.
            if (resp.isSuccessful && body?.get("success")?.asBoolean == true) {
                ActionResult.Success(
                    body["message"]?.takeUnless { it.isJsonNull }?.asString
                        ?: "رسید پرداخت با موفقیت ثبت شد و در اسرع وقت تایید می\u200cشود.",
                )
            } else {
                ActionResult.Error(resp.extractApiError("خطا در ارسال رسید پرداخت."))
            }
        } catch (e: Exception) {
            // Any thrown error becomes an Error result rather than propagating.
            ActionResult.Error("خطا در آپلود رسید: ${e.localizedMessage ?: "خطای شبکه"}")
        }

    // ── Dictionary ───────────────────────────────────────────────────────

    /**
     * Asks the server's AI translator for a rich entry of [word] in its sentence and caches it
     * under the same key that lookupWordRich reads.
     */
    suspend fun enrichWordOnline(word: String, contextSentence: String?, mode: String): ActionResult<RichDictEntry?> = try {
        val ctx = contextSentence.orEmpty()
        val response = api.translateWord(mapOf("word" to word, "context" to ctx, "mode" to mode))
        // The answer carries the entry's fields at its top level.
        val entry = response.body()?.takeIf { response.isSuccessful && it.has("translation") }
            ?.let { gson.fromJson(it, RichDictEntry::class.java) }
        if (entry == null) {
            ActionResult.Error(response.extractApiError("معنی این واژه پیدا نشد."))
        } else {
            val rich = entry.copy(isFromOnlineApi = true)
            val key = "${word.trim().lowercase(Locale.US)}|${ctx.trim().take(80).lowercase(Locale.US)}"
            dao.upsertCachedDictEntry(DictionaryCacheEntity(key, gson.toJson(rich)))
            ActionResult.Success(rich)
        }
    } catch (e: Exception) {
        networkError(e)
    }

    /**
     * Charges a looked-up word to the free tier's offline dictionary quota (20 new words a day);
     * returns "" when the lookup may go on, else the message to show.
     */
    fun trackWordSelection(word: String, context: String): String {
        if (!sessionManager.canUseOfflineDictToday(word)) {
            return "در حالت رایگان روزانه ۲۰ واژه در دیکشنری آفلاین جستجو می‌شود. برای جستجوی نامحدود اشتراک تهیه کنید."
        }
        sessionManager.recordOfflineDictWord(word)
        return ""
    }

    // ── Login ──────────────────────────────────────────────────────────────

    /** A new captcha question and the token that sendSmsOtp sends back with its answer. */
    suspend fun fetchOtpCaptcha(): ActionResult<OtpCaptchaChallenge> = try {
        val response = api.getOtpCaptcha()
        val body = response.body()
        if (response.isSuccessful && body != null) {
            ActionResult.Success(OtpCaptchaChallenge(body.optString("question") ?: "", body.optString("token") ?: ""))
        } else {
            ActionResult.Error(response.extractApiError("دریافت سوال امنیتی ناموفق بود."))
        }
    } catch (e: Exception) {
        networkError(e)
    }

    /** Asks the server to text a code to [phone]; the data is the server's message to show. */
    suspend fun sendSmsOtp(phone: String, captchaToken: String, captchaAnswer: String): ActionResult<String> = try {
        val response = api.sendSms(mapOf("phone" to phone, "captchaToken" to captchaToken, "captchaAnswer" to captchaAnswer))
        if (response.isSuccessful) {
            ActionResult.Success(response.body()?.optString("message") ?: "کد تایید ارسال شد.")
        } else {
            ActionResult.Error(response.extractApiError("ارسال کد تایید ناموفق بود."))
        }
    } catch (e: Exception) {
        networkError(e)
    }

    /** Checks the texted code; the code stays a string so its leading zeros are kept. */
    suspend fun verifySmsOtp(phone: String, code: String): ActionResult<VerifyOtpOutcome> =
        signIn(phone, "کد تایید نادرست است.") { api.verifySms(mapOf("phone" to phone, "code" to code)) }

    /** The admin's second step, with the temporary token that verifySmsOtp returned. */
    suspend fun verifyAdminPassword(phone: String, tempToken: String, password: String): ActionResult<VerifyOtpOutcome> =
        signIn(phone, "رمز عبور نادرست است.") {
            api.verifyAdminPassword(mapOf("phone" to phone, "tempToken" to tempToken, "password" to password))
        }

    /**
     * Reads a verify-sms or verify-admin-password answer: requires2FA asks for the admin password,
     * otherwise the token and user are saved as the session.
     */
    private suspend fun signIn(phone: String, fallback: String, call: suspend () -> Response<JsonObject>): ActionResult<VerifyOtpOutcome> = try {
        val response = call()
        val body = response.body()
        if (!response.isSuccessful || body == null) {
            ActionResult.Error(response.extractApiError(fallback))
        } else if (body.get("requires2FA")?.takeUnless { it.isJsonNull }?.asBoolean == true) {
            ActionResult.Success(
                VerifyOtpOutcome.Requires2FA(body.optString("tempToken") ?: "", body.optString("phone") ?: phone, body.optString("message") ?: "")
            )
        } else {
            val user = body.getAsJsonObject("user") ?: JsonObject()
            sessionManager.saveAuthenticatedSession(
                token = body.optString("token") ?: "",
                userId = user.optString("id") ?: "",
                phone = user.optString("phone") ?: phone,
                displayName = user.optString("displayName") ?: "",
                subscriptionTier = user.optString("subscriptionTier") ?: "free",
                tokensRemaining = user.get("tokensRemaining")?.takeUnless { it.isJsonNull }?.asInt ?: 0,
            )
            ActionResult.Success(VerifyOtpOutcome.Authenticated)
        }
    } catch (e: Exception) {
        networkError(e)
    }

    // ── Roadmap ────────────────────────────────────────────────────────────

    /** The nodes of one level's track (lower-case, e.g. "a1"), in path order. */
    fun observeRoadmapNodesByTrack(track: String): Flow<List<RoadmapNodeEntity>> = dao.observeRoadmapNodesByTrack(track)

    /**
     * Marks the node completed in Room, awards its XP, and queues the progress for the server.
     * A node already completed is left as it is, so its XP is not given twice.
     */
    suspend fun completeRoadmapNode(node: RoadmapNodeEntity) {
        if (dao.getRoadmapNodeById(node.nodeId)?.isCompleted == true) return
        dao.markRoadmapNodeCompleted(node.nodeId)
        awardXp(node.xpReward, false)
        enqueueOutbox("roadmap", mapOf("nodeId" to node.nodeId))
    }

    // ── Lessons ────────────────────────────────────────────────────────────

    fun observeLibraryLessons(): Flow<List<LessonEntity>> = dao.observeLibraryLessons()

    /**
     * Keeps a lesson for offline use: its full text and pages from the server, then its audio in
     * the app's storage, and only when both arrived is it marked downloaded. A lesson without
     * audio is marked with an empty path.
     */
    suspend fun downloadLessonOffline(lesson: LessonEntity, onProgress: (Int) -> Unit = {}): ActionResult<Unit> = try {
        onProgress(0)
        val response = api.getLessonById(lesson.id)
        val remote = response.body()?.takeIf { response.isSuccessful }?.get("lesson")?.takeIf { it.isJsonObject }?.asJsonObject
        if (remote == null) {
            ActionResult.Error(response.extractApiError("دریافت محتوای درس انجام نشد."))
        } else {
            val full = SyncCoordinator.lessonFromJson(remote, dao.getLessonById(lesson.id) ?: lesson)
            val audioFile = ApiClient.resolveMediaUrl(full.audioUrl)?.let { url ->
                AudioDownloadManager.download(app, url, full.id, onProgress)
            }
            dao.upsertLesson(full)
            dao.markLessonDownloaded(full.id, audioFile?.absolutePath.orEmpty())
            onProgress(100)
            ActionResult.Success(Unit)
        }
    } catch (e: Exception) {
        ActionResult.Error("دانلود درس انجام نشد: ${e.localizedMessage ?: "خطای شبکه"}")
    }

    /** Undoes downloadLessonOffline: the audio file goes and the lesson is no longer marked. */
    suspend fun removeLessonOffline(lessonId: String) {
        dao.getLessonById(lessonId)?.localAudioPath?.takeIf { it.isNotBlank() }?.let { File(it).delete() }
        dao.clearLessonDownloaded(lessonId)
    }


    // ── Reader ─────────────────────────────────────────────────────────────

    fun observeLessonById(id: String): Flow<LessonEntity?> = dao.observeLessonById(id)

    /**
     * The lesson as Room has it once it holds its text or pages; else the full lesson from the
     * server (text, pages, timestamps) is stored first. Without the server the local row, if any,
     * is returned as it is.
     */
    suspend fun ensureLessonLoaded(lessonId: String): LessonEntity? {
        val local = dao.getLessonById(lessonId)
        if (local != null && (local.text.isNotBlank() || !local.pagesJson.isNullOrBlank())) return local
        return try {
            val response = api.getLessonById(lessonId)
            val obj = response.body()?.takeIf { response.isSuccessful }?.get("lesson")
                ?.takeIf { it.isJsonObject }?.asJsonObject ?: return local
            SyncCoordinator.lessonFromJson(obj, local).also { dao.upsertLesson(it) }
        } catch (_: Exception) {
            local
        }
    }

    /** Stores the reading position and queues it for the server ("lesson_progress"). */
    suspend fun saveLessonProgress(lessonId: String, progressPercent: Int, currentPage: Int, pageCount: Int) {
        dao.updateLessonProgress(lessonId, progressPercent, currentPage)
        enqueueOutbox(
            "lesson_progress",
            mapOf("lessonId" to lessonId, "progressPercent" to progressPercent, "currentPage" to currentPage, "pageCount" to pageCount)
        )
    }

    /** The lesson's comprehension quiz; when the server has none to give, it is asked to build one. */
    suspend fun fetchLessonQuiz(lesson: LessonEntity): ActionResult<List<LessonQuizQuestion>> = try {
        var response = api.getLessonQuiz(lesson.id)
        if (!response.isSuccessful) response = api.generateLessonQuiz(lesson.id, mapOf("text" to lesson.text))
        val questions = response.body()?.takeIf { response.isSuccessful }?.getAsJsonArray("questions")
            ?.map { gson.fromJson(it, LessonQuizQuestion::class.java) }.orEmpty()
        if (questions.isEmpty()) {
            ActionResult.Error(response.extractApiError("آزمونی برای این درس ساخته نشد."))
        } else {
            ActionResult.Success(questions)
        }
    } catch (e: Exception) {
        networkError(e)
    }

    /**
     * Copies the lesson's audio (its downloaded file, else the server's file) into the phone's
     * Music/Galvaren folder; the message names the saved file.
     */
    suspend fun exportLessonAudioToPhone(lesson: LessonEntity, onProgress: (Int) -> Unit): ActionResult<String> = try {
        val name = withContext(Dispatchers.IO) {
            AudioDownloadManager.exportToPhone(app, lesson.id, lesson.title, lesson.localAudioPath, ApiClient.resolveMediaUrl(lesson.audioUrl), onProgress)
        }
        ActionResult.Success("فایل صوتی «$name» در پوشه Music/Galvaren گوشی ذخیره شد.")
    } catch (e: Exception) {
        ActionResult.Error("ذخیره صوت در گوشی انجام نشد: ${e.localizedMessage ?: "خطای نامشخص"}")
    }

    suspend fun scanLessonIdioms(text: String): List<LessonSpottedIdiom> = fullDictionary.scanLessonIdioms(text)


    // ── Leitner ────────────────────────────────────────────────────────────

    fun observeAllWords(): Flow<List<UserWordEntity>> = dao.observeAllWords()

    /** The words due at the time of the call, the longest-waiting first. */
    fun observeDueWords(): Flow<List<UserWordEntity>> = dao.observeDueWords(System.currentTimeMillis())

    /** Removes the word from the box and queues the removal for the server. */
    suspend fun deleteLeitnerWord(word: String) {
        dao.deleteWord(word)
        enqueueOutbox("vocab", mapOf("action" to "delete", "word" to word))
    }

    // ── Practice ───────────────────────────────────────────────────────────

    /** The dictation sentences in Room: the seeded ones and every feed fetched since. */
    fun observeDictationItems() = dao.observeDictationItems()

    /**
     * Stores a dictation sentence the user got right: completed in Room, counted against the free
     * tier's 20 sentences a day, and queued so the server marks it seen.
     */
    suspend fun completeDictationItem(item: DictationItemEntity) {
        dao.markDictationCompleted(item.id)
        sessionManager.recordDictationSentence(item.id)
        enqueueOutbox("dictation", mapOf("id" to item.id))
    }

    /** The server's suggested videos for shadowing, each with its timed sentences as JSON. */
    suspend fun fetchSuggestedShadowingVideos(): ActionResult<List<SuggestedShadowingVideo>> = try {
        val response = api.getShadowingSuggested()
        val videos = response.body()?.takeIf { response.isSuccessful }?.getAsJsonArray("videos")
        if (videos == null) {
            ActionResult.Error(response.extractApiError("دریافت ویدیوهای پیشنهادی ممکن نشد."))
        } else {
            ActionResult.Success(videos.map { element ->
                val obj = element.asJsonObject
                gson.fromJson(obj, SuggestedShadowingVideo::class.java)
                    .copy(timestampsJson = obj.get("timestamps")?.takeIf { it.isJsonArray }?.toString())
            })
        }
    } catch (e: Exception) {
        networkError(e)
    }

    /** The sentence in Persian, from the server's AI translator. */
    suspend fun translateShadowingSentence(text: String): ActionResult<String> = try {
        val response = api.translateShadowingSentence(mapOf("text" to text))
        val translation = response.body()?.takeIf { response.isSuccessful }?.optString("translationFa")
        if (translation.isNullOrBlank()) {
            ActionResult.Error(response.extractApiError("ترجمه این جمله دریافت نشد."))
        } else {
            ActionResult.Success(translation)
        }
    } catch (e: Exception) {
        networkError(e)
    }

    /** The server's AI score of [spoken] against the [target] sentence. */
    suspend fun evaluateShadowing(target: String, spoken: String): ActionResult<ShadowingEvaluation> = try {
        val response = api.evaluateShadowing(mapOf("target" to target, "spoken" to spoken))
        val body = response.body()?.takeIf { response.isSuccessful && it.has("score") }
        if (body == null) {
            ActionResult.Error(response.extractApiError("ارزیابی انجام نشد."))
        } else {
            ActionResult.Success(gson.fromJson(body, ShadowingEvaluation::class.java))
        }
    } catch (e: Exception) {
        networkError(e)
    }


    // ── Fono AI ────────────────────────────────────────────────────────────

    /** Sends one chat turn with the recent [history] ({role, content}) under [scenario]. */
    suspend fun sendFonoChat(
        history: List<Map<String, String>>,
        scenario: String,
        level: String,
        message: String,
    ): ActionResult<FonoChatResponse> = try {
        val response = api.sendFonoChat(mapOf("message" to message, "scenario" to scenario, "level" to level, "history" to history))
        val body = response.body()
        if (response.isSuccessful && body != null && body.has("reply")) {
            ActionResult.Success(gson.fromJson(body, FonoChatResponse::class.java))
        } else {
            ActionResult.Error(response.extractApiError("پاسخی از مربی دریافت نشد."))
        }
    } catch (e: Exception) {
        networkError(e)
    }

    // ── Subscription ───────────────────────────────────────────────────────

    suspend fun fetchSubscriptionPlans(): ActionResult<List<SubscriptionPlanDto>> = try {
        val response = api.getSubscriptionPlans()
        val plans = response.body()?.takeIf { response.isSuccessful }?.getAsJsonArray("plans")
        if (plans == null) {
            ActionResult.Error(response.extractApiError("خطا در دریافت طرح‌های اشتراک."))
        } else {
            ActionResult.Success(gson.fromJson<List<SubscriptionPlanDto>>(plans, object : TypeToken<List<SubscriptionPlanDto>>() {}.type))
        }
    } catch (e: Exception) {
        networkError(e)
    }

    /** False whenever the server cannot be asked. */
    suspend fun isOnlineGatewayEnabled(): Boolean = try {
        api.getPaymentGatewayInfo().body()?.get("enabled")?.takeUnless { it.isJsonNull }?.asBoolean ?: false
    } catch (_: Exception) {
        false
    }

    /** The card to transfer to; the DTO's defaults when the server cannot be asked. */
    suspend fun fetchBankingDestination(): BankingDestinationDto = try {
        val response = api.getBankingSettings()
        response.body()?.takeIf { response.isSuccessful }?.let { gson.fromJson(it, BankingDestinationDto::class.java) }
            ?: BankingDestinationDto()
    } catch (_: Exception) {
        BankingDestinationDto()
    }

    suspend fun fetchUserBankCards(): List<UserBankCardDto> = try {
        val response = api.getUserBankCards()
        response.body()?.takeIf { response.isSuccessful }?.getAsJsonArray("cards")
            ?.let { gson.fromJson<List<UserBankCardDto>>(it, object : TypeToken<List<UserBankCardDto>>() {}.type) }
            ?: emptyList()
    } catch (_: Exception) {
        emptyList()
    }

    suspend fun addUserBankCard(cardNumber: String, holderName: String): ActionResult<String> = try {
        val response = api.addUserBankCard(mapOf("cardNumber" to cardNumber, "holderName" to holderName.trim()))
        if (response.isSuccessful && response.body()?.get("success")?.asBoolean == true) {
            ActionResult.Success(response.body()?.get("message")?.takeUnless { it.isJsonNull }?.asString ?: "")
        } else {
            ActionResult.Error(response.extractApiError("خطا در ثبت کارت بانکی."))
        }
    } catch (e: Exception) {
        networkError(e)
    }

    /** The gateway page's URL for [plan]; the subscription itself is granted only by the server. */
    suspend fun requestGatewayPaymentUrl(plan: SubscriptionPlanDto): ActionResult<String> = try {
        val response = api.requestGatewayPayment(mapOf("planId" to plan.id, "amount" to plan.price))
        val url = response.body()?.takeIf { response.isSuccessful }?.get("url")?.takeUnless { it.isJsonNull }?.asString
        if (url.isNullOrBlank()) {
            ActionResult.Error(response.extractApiError("اتصال به درگاه پرداخت ممکن نشد."))
        } else {
            ActionResult.Success(url)
        }
    } catch (e: Exception) {
        networkError(e)
    }

    /** Asks the server for the free month; on success the tier is read back from the server. */
    suspend fun claimFreeSubscription(): ActionResult<String> = try {
        val response = api.claimFreeSubscription()
        if (response.isSuccessful && response.body()?.get("success")?.asBoolean == true) {
            syncNow()
            ActionResult.Success(response.body()?.get("message")?.takeUnless { it.isJsonNull }?.asString ?: "اشتراک رایگان فعال شد.")
        } else {
            ActionResult.Error(response.extractApiError("فعال‌سازی اشتراک رایگان ممکن نشد."))
        }
    } catch (e: Exception) {
        networkError(e)
    }


    // ── Notifications ──────────────────────────────────────────────────────

    /** The server's notifications that are marked important; a failed fetch throws. */
    suspend fun fetchImportantNotifications(): List<AppNotification> {
        val response = api.getNotifications()
        val array = response.body()?.takeIf { response.isSuccessful }?.getAsJsonArray("notifications")
            ?: throw IllegalStateException(response.extractApiError("اعلان‌ها دریافت نشد."))
        return array.map { gson.fromJson(it, AppNotification::class.java) }.filter { it.isImportant }
    }


    /**
     * Absent keys and JSON nulls both give null, so the `?:` defaults cover both.
     */
    private fun JsonObject.optString(key: String): String? {
        return if (has(key) && !get(key).isJsonNull) get(key).asString else null
    }
}

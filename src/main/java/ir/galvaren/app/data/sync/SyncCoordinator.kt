/*
 * Brings Room and the server into line: runFullSync holds a mutex, pushes queued ops through
 * pushOutbox, then pulls server data through pull, and publishes a SyncUiState before and after
 * through the shared state flow. The push comes first so the pull reads data the server has
 * already taken. The pull merges rather than overwrites: local review state, roadmap completions,
 * lesson downloads and higher local progress are kept. lessonFromJson holds the merge rule for
 * lessons, and the small JsonObject extensions turn missing or JSON-null fields into null so every
 * default can fall back.
 */
package ir.galvaren.app.data.sync

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import ir.galvaren.app.GalvarenApp
import ir.galvaren.app.data.local.GalvarenDao
import ir.galvaren.app.data.local.LessonEntity
import ir.galvaren.app.data.local.RoadmapNodeEntity
import ir.galvaren.app.data.local.UserWordEntity
import ir.galvaren.app.data.remote.ApiClient
import ir.galvaren.app.data.remote.GalvarenApi
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import retrofit2.Response

/**
 * Sends the outbox (pending_sync_ops) to the server, then pulls the profile, vocabulary, roadmap,
 * lessons and progress into Room. One sync runs at a time; its state is shown through [state].
 */
object SyncCoordinator {
    private val gson = Gson()
    /**
     * A second caller suspends here until the running sync ends, then runs its own full sync
     * instead of sharing the first one's result.
     */
    private val mutex = Mutex()
    private val _state = MutableStateFlow(SyncUiState())
    val state: StateFlow<SyncUiState> = _state.asStateFlow()

    suspend fun runFullSync(): SyncUiState = mutex.withLock {
        val app = GalvarenApp.instance
        val dao = app.database.dao()
        val api = ApiClient.create(app.sessionManager)
        // Set inside the lock, so isSyncing is true only while this call owns the mutex; any
        // earlier message is cleared.
        _state.value = SyncUiState(isSyncing = true)
        // Any exception from push or pull lands in the catch; ops already deleted stay deleted and
        // rows pulled before the failure stay written.
        val result = try {
            val unsent = pushOutbox(dao, api)
            pull(dao, api)
            // pull still runs when ops remain unsent, so one refused op does not block
            // downloading; the count only shapes the failure message.
            if (unsent == 0) SyncUiState(message = "همگام‌سازی با سرور انجام شد.")
            else SyncUiState(message = "$unsent تغییر هنوز به سرور نرسیده است.", failed = true)
        } catch (e: Exception) {
            SyncUiState(message = "اتصال به سرور برقرار نشد؛ تغییرات شما محفوظ است.", failed = true)
        }
        _state.value = result
        result
    }

    /**
     * Sends each op in the order it was queued and deletes it once the server accepted it; the
     * first refusal stops the send, so later ops never overtake it. Returns how many ops are left.
     */
    private suspend fun pushOutbox(dao: GalvarenDao, api: GalvarenApi): Int {
        val ops = dao.getPendingSyncOps()
        // The TypeToken keeps the generic map type for Gson; under it, numbers in the payload come
        // back as Double.
        val mapType = object : TypeToken<Map<String, Any?>>() {}.type
        ops.forEachIndexed { index, op ->
            val payload: Map<String, Any?> = gson.fromJson(op.payloadJson, mapType) ?: emptyMap()
            // The pair is added last, so it replaces any clientOpId key already in the payload.
            val body = payload + ("clientOpId" to op.clientOpId)
            // An unknown scope gives null: the op is not sent, yet it is still deleted below.
            val response = when (op.scope) {
                "vocab" -> api.syncVocab(body)
                "roadmap" -> api.syncRoadmapProgress(body)
                "lesson_progress" -> api.syncLessonProgress(body)
                "gamification" -> api.syncDailyGoal(body)
                "dictation" -> api.markDictationSeen(body)
                else -> null
            }
            // With 5 ops and a refusal at index 2 this returns 3, so the refused op and the two
            // after it wait for the next sync; a thrown exception instead escapes to runFullSync.
            if (response != null && !response.isSuccessful) return ops.size - index
            dao.deletePendingSyncOp(op.clientOpId)
        }
        return 0
    }

    private suspend fun pull(dao: GalvarenDao, api: GalvarenApi) {
        val session = GalvarenApp.instance.sessionManager
        // The profile is pulled only for a logged-in session; the rest of pull runs either way.
        if (session.session.value.isLoggedIn) {
            api.getMe().bodyOrNull()?.let { me ->
                val user = me.obj("user") ?: me
                session.updateProfileMeta(
                    user.str("displayName"),
                    user.str("subscriptionTier"),
                    user.value("tokensRemaining")?.asInt,
                )
            }
        }
        api.getVocab().bodyOrNull()?.getAsJsonArray("words")?.forEach { element ->
            val o = element.asJsonObject
            // An entry whose word is missing or JSON null is skipped.
            val word = o.str("word") ?: return@forEach
            // A word the phone already has keeps its own review state.
            if (dao.getWord(word) == null) {
                val w = gson.fromJson(o, UserWordEntity::class.java)
                // reviewHistory is stored as its raw JSON text; when the key is absent, an empty
                // array is stored.
                dao.upsertWord(w.copy(reviewHistoryJson = o.get("reviewHistory")?.toString() ?: "[]"))
            }
        }
        api.getRoadmap().bodyOrNull()?.getAsJsonArray("nodes")?.let { array ->
            val nodes = array.map { element ->
                val remote = gson.fromJson(element, RoadmapNodeEntity::class.java)
                // A completion that has not reached the server yet stays.
                remote.copy(isCompleted = remote.isCompleted || dao.getRoadmapNodeById(remote.nodeId)?.isCompleted == true)
            }
            dao.upsertRoadmapNodes(nodes)
        }
        api.getLessons().bodyOrNull()?.getAsJsonArray("lessons")?.let { array ->
            dao.upsertLessons(array.map { lessonFromJson(it.asJsonObject, dao.getLessonById(it.asJsonObject.str("id").orEmpty())) })
        }
        api.getLessonsProgress().bodyOrNull()?.getAsJsonArray("progress")?.forEach { element ->
            val p = element.asJsonObject
            val id = p.str("lessonId") ?: return@forEach
            // This runs after the lesson upsert, so lessons pulled just now are found; progress
            // for any other lesson is dropped.
            val local = dao.getLessonById(id) ?: return@forEach
            val percent = p.value("progressPercent")?.asInt ?: 0
            // Progress only rises: a server 40 over a local 60 is ignored, while 80 over 60 writes
            // 80 with the server page, or the local page when the server sends none.
            if (percent > local.progressPercent) {
                dao.updateLessonProgress(id, percent, p.value("currentPage")?.asInt ?: local.currentPage)
            }
        }
    }

    /**
     * A lesson as the server sends it (pages and timestamps as JSON arrays). What the phone keeps
     * of its own copy stays: the download, the progress, and the text when the server sent none.
     */
    fun lessonFromJson(o: JsonObject, local: LessonEntity?): LessonEntity {
        // Gives the array's JSON text only when the key holds an array, so a missing, null or
        // non-array field falls back to the local copy.
        fun arrayJson(key: String) = o.get(key)?.takeIf { it.isJsonArray }?.toString()
        return LessonEntity(
            id = o.str("id").orEmpty(),
            title = o.str("title").orEmpty(),
            description = o.str("description").orEmpty(),
            level = o.str("level") ?: "A1",
            category = o.str("category") ?: "عمومی",
            text = o.str("text")?.takeIf { it.isNotBlank() } ?: local?.text.orEmpty(),
            imageUrl = o.str("imageUrl"),
            audioUrl = o.str("audioUrl"),
            localAudioPath = local?.localAudioPath,
            timestampsJson = arrayJson("timestamps") ?: local?.timestampsJson,
            sourceType = o.str("sourceType"),
            pagesUrl = o.str("pagesUrl"),
            pagesJson = arrayJson("pages") ?: local?.pagesJson,
            keyVocabularyJson = local?.keyVocabularyJson,
            videoId = o.str("videoId"),
            isPreset = o.value("isPreset")?.asBoolean ?: true,
            totalWords = o.value("totalWords")?.asInt ?: 0,
            likesCount = o.value("likesCount")?.asInt ?: 0,
            isDownloaded = local?.isDownloaded ?: false,
            isRoadmap = o.value("isRoadmap")?.asBoolean ?: false,
            progressPercent = local?.progressPercent ?: 0,
            currentPage = local?.currentPage ?: 0,
        )
    }

    /**
     * Any non-2xx response reads as null, so that pull step is skipped instead of throwing.
     */
    private fun Response<JsonObject>.bodyOrNull(): JsonObject? = if (isSuccessful) body() else null
    private fun JsonObject.obj(key: String): JsonObject? = get(key)?.takeIf { it.isJsonObject }?.asJsonObject
    /**
     * JSON null is treated like a missing key, so callers' defaults apply to both.
     */
    private fun JsonObject.value(key: String) = get(key)?.takeUnless { it.isJsonNull }
    private fun JsonObject.str(key: String): String? = value(key)?.asString
}

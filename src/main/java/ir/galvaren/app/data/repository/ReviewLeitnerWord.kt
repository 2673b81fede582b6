package ir.galvaren.app.data.repository

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import ir.galvaren.app.data.local.UserWordEntity

/**
 * Records one review answer: reschedules the word, awards XP, stores it, then queues the change
 * for sync.
 */
internal suspend fun GalvarenRepository.reviewLeitnerWordBody(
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

package ir.galvaren.app.data.repository

import ir.galvaren.app.data.local.UserWordEntity
import java.util.Locale

suspend fun GalvarenRepository.addWordToLeitner(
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
            if (!sessionManager.session.value.isPaid()) {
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

/*
 * Declares the Room database over eight entity tables, keeps one shared instance per process, and
 * seeds offline starter content. Callers get the database through getInstance and then run
 * ensureSeedData from a coroutine, since it is a suspend function. Every read and write goes
 * through the single dao() accessor. Seeding checks each table on its own, so a table that already
 * holds rows is left alone while an empty one is filled. A later call therefore refills only
 * tables that have been emptied since.
 */
package ir.galvaren.app.data.local

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

/**
 * Bumping this version without a migration makes the destructive fallback drop and recreate every
 * table, including the Leitner words and the sync outbox.
 */
@Database(
    entities = [
        LessonEntity::class,
        DictationItemEntity::class,
        UserWordEntity::class,
        StudyStatsEntity::class,
        PendingSyncOpEntity::class,
        RoadmapNodeEntity::class,
        DictionaryCacheEntity::class,
        HomeTopicEntity::class,
    ],
    version = 3,
    exportSchema = false,
)
abstract class GalvarenDatabase : RoomDatabase() {
    /**
     * Room generates the body of this accessor. ensureSeedData uses the object it returns for
     * every count, read and upsert.
     */
    abstract fun dao(): GalvarenDao

    companion object {
        @Volatile
        private var INSTANCE: GalvarenDatabase? = null

        fun getInstance(context: Context): GalvarenDatabase {
            // The first check skips locking once the database exists. The second check, inside
            // synchronized, stops two threads that both saw null from each building a separate
            // database.
            return INSTANCE ?: synchronized(this) {
                // The builder takes applicationContext so the long-lived singleton holds no
                // Activity. The file name is fixed, so every call opens the same database file,
                // and also() stores the result before it is returned.
                INSTANCE ?: Room.databaseBuilder(
                    context.applicationContext,
                    GalvarenDatabase::class.java,
                    "galvaren_native_v2.db",
                ).fallbackToDestructiveMigration().build().also { INSTANCE = it }
            }
        }
    }

    /** Seeds minimal offline starter content into any table that is still empty. */
    suspend fun ensureSeedData() {
        // The DAO is fetched once here and reused for all four table checks below.
        val dao = dao()
        // Stats are a single row with id 1; a null result means that row was never created, so
        // progress starts at streak 0.
        if (dao.getStudyStats() == null) {
            // Only streakDays is set here; every other column keeps the default declared in
            // StudyStatsEntity.
            dao.upsertStudyStats(
                StudyStatsEntity(
                    id = 1,
                    streakDays = 0,
                )
            )
        }

        // Every seeded node has xpReward equal to 5 × estimatedMinutes, for example 35 = 5
        // × 7. Roadmap levels are lowercase ("a1") while lessons and dictation items use uppercase
        // ("A1").
        if (dao.countRoadmapNodes() == 0) {
            // All five nodes sit on track "a1", page 1, with orderIndex 1 to 5. Each lessonId is
            // "rm-a1-" plus the nodeId: for example, nodeId "valley-daily-verbs" gives
            // "rm-a1-valley-daily-verbs". The Persian titles and subtitles are shown to the
            // learner as they stand.
            dao.upsertRoadmapNodes(
                listOf(
                    RoadmapNodeEntity(
                        nodeId = "dawn-sounds",
                        trackId = "a1",
                        pageIndex = 1,
                        orderIndex = 1,
                        title = "آواها و الفبای پایه",
                        subtitle = "شروع تلفظ صحیح انگلیسی",
                        lessonId = "rm-a1-dawn-sounds",
                        xpReward = 25,
                        estimatedMinutes = 5,
                    ),
                    RoadmapNodeEntity(
                        nodeId = "dawn-greetings",
                        trackId = "a1",
                        pageIndex = 1,
                        orderIndex = 2,
                        title = "سلام و احوالپرسی روزمره",
                        subtitle = "مکالمه کوتاه و معرفی خود",
                        lessonId = "rm-a1-dawn-greetings",
                        xpReward = 25,
                        estimatedMinutes = 5,
                    ),
                    RoadmapNodeEntity(
                        nodeId = "valley-numbers-time",
                        trackId = "a1",
                        pageIndex = 1,
                        orderIndex = 3,
                        title = "اعداد و ساعت",
                        subtitle = "پرسیدن زمان و تاریخ",
                        lessonId = "rm-a1-valley-numbers-time",
                        xpReward = 30,
                        estimatedMinutes = 6,
                    ),
                    RoadmapNodeEntity(
                        nodeId = "valley-family-home",
                        trackId = "a1",
                        pageIndex = 1,
                        orderIndex = 4,
                        title = "خانواده و خانه",
                        subtitle = "واژگان پرکاربرد زندگی",
                        lessonId = "rm-a1-valley-family-home",
                        xpReward = 30,
                        estimatedMinutes = 6,
                    ),
                    RoadmapNodeEntity(
                        nodeId = "valley-daily-verbs",
                        trackId = "a1",
                        pageIndex = 1,
                        orderIndex = 5,
                        title = "افعال روزمره",
                        subtitle = "بیان کارهای هر روز",
                        lessonId = "rm-a1-valley-daily-verbs",
                        xpReward = 35,
                        estimatedMinutes = 7,
                    ),
                ),
            )
        }

        // Starter lessons are marked downloaded so they open offline; only the roadmap lesson's id
        // matches a node's lessonId (rm-a1-dawn-greetings).
        if (dao.countLessons() == 0) {
            // This block runs whenever the lesson table is empty, whatever the roadmap table
            // holds, so lessons can be reseeded while roadmap nodes stay untouched. The text field
            // holds the full English passage that is studied offline.
            dao.upsertLessons(
                listOf(
                    LessonEntity(
                        id = "rm-a1-dawn-greetings",
                        title = "First Greetings & Introductions",
                        description = "درس پایه مسیر یادگیری A1 برای شروع مکالمه انگلیسی",
                        level = "A1",
                        category = "مسیر یادگیری",
                        text = "Hello! My name is Sara. Nice to meet you. Where are you from? I am from Tehran. How are you today? I am great, thank you. Have a wonderful day!",
                        isDownloaded = true,
                        isRoadmap = true,
                    ),
                    LessonEntity(
                        id = "offline-starter-cafe",
                        title = "Morning Coffee at the Cafe",
                        description = "مکالمه کوتاه و کاربردی سفارش قهوه و صبحانه (آماده برای مطالعه آفلاین)",
                        level = "A1",
                        category = "مکالمه روزمره",
                        text = "Good morning! Can I have a medium latte, please? Would you like anything to eat? Yes, a fresh croissant would be great. Here you go. Enjoy your coffee!",
                        isDownloaded = true,
                        isRoadmap = false,
                    ),
                    LessonEntity(
                        id = "offline-starter-travel",
                        title = "At the Airport Check-in",
                        description = "واژگان و جملات ضروری سفر در فرودگاه (قابل استفاده بدون اینترنت)",
                        level = "A2",
                        category = "سفر",
                        text = "Good afternoon. May I see your passport and boarding pass? Sure, here they are. Do you have any bags to check in? Just this one suitcase. Your flight boards at gate twelve.",
                        isDownloaded = true,
                        isRoadmap = false,
                    ),
                ),
            )
        }

        if (dao.countDictationItems() == 0) {
            dao.upsertDictationItems(
                listOf(
                    DictationItemEntity(
                        id = "off-dict-1",
                        sentence = "Nice to meet you.",
                        translationFa = "از آشنایی با شما خوشبختم.",
                        level = "A1",
                        sourceTitle = "مکالمه پایه",
                    ),
                    DictationItemEntity(
                        id = "off-dict-2",
                        sentence = "Can I have a cup of coffee, please?",
                        translationFa = "لطفاً یک فنجان قهوه می\u200cدهید؟",
                        level = "A1",
                        sourceTitle = "در کافه",
                    ),
                    DictationItemEntity(
                        id = "off-dict-3",
                        sentence = "Where is the nearest train station?",
                        translationFa = "نزدیک\u200cترین ایستگاه قطار کجاست؟",
                        level = "A2",
                        sourceTitle = "مسیریابی",
                    ),
                    DictationItemEntity(
                        id = "off-dict-4",
                        sentence = "I practice English every single morning.",
                        translationFa = "من هر روز صبح انگلیسی تمرین می\u200cکنم.",
                        level = "A2",
                        sourceTitle = "عادت روزانه",
                    ),
                    DictationItemEntity(
                        id = "off-dict-5",
                        sentence = "Could you speak a little slower, please?",
                        translationFa = "ممکن است لطفاً کمی آهسته\u200cتر صحبت کنید؟",
                        level = "B1",
                        sourceTitle = "مکالمه کاربردی",
                    ),
                ),
            )
        }
    }
}

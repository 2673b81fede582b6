package ir.galvaren.app.data.local

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

/**
 * Bumping this version without a migration makes the destructive fallback drop and recreate every
 * table, including the auth session, sync queue and dictation history.
 */
@Database(
    entities = [
        UserEntity::class,
        AuthSessionEntity::class,
        RoadmapNodeEntity::class,
        LessonEntity::class,
        DictationItemEntity::class,
        DictationHistoryEntity::class,
        StudyStatsEntity::class,
        SyncQueueEntity::class,
    ],
    version = 3,
    exportSchema = false,
)
abstract class GalvarenDatabase : RoomDatabase() {
    abstract fun dao(): GalvarenDao

    companion object {
        /**
         * Volatile so a thread reading INSTANCE outside the lock sees the instance once another
         * thread has set it.
         */
        @Volatile
        private var INSTANCE: GalvarenDatabase? = null

        /**
         * Uses the application context so the cached database never keeps an Activity alive.
         */
        fun getInstance(context: Context): GalvarenDatabase {
            return INSTANCE ?: synchronized(this) {
                // Checked again inside the lock so two threads that both saw null build only one
                // database; renaming the file would open a fresh empty one instead.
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
        // Each table is checked on its own and seeded only when it holds no rows, so existing user
        // data is never replaced; a table with even one row gets no seed rows.
        val dao = dao()
        // Stats are a single row with id 1; a null result means that row was never created, so
        // progress starts at streak 0 with level 1 unlocked.
        if (dao.getStudyStats() == null) {
            dao.upsertStudyStats(
                StudyStatsEntity(
                    id = 1,
                    streak = 0,
                    maxUnlockedLevel = 1,
                )
            )
        }

        // Every seeded node has requiredProgress equal to 5 × totalMilestones, for example 35 = 5
        // × 7. Roadmap levels are lowercase ("a1") while lessons and dictation items use uppercase
        // ("A1").
        if (dao.countRoadmapNodes() == 0) {
            dao.upsertRoadmapNodes(
                listOf(
                    RoadmapNodeEntity(
                        id = "dawn-sounds",
                        level = "a1",
                        valleyNumber = 1,
                        chapterNumber = 1,
                        chapterTitle = "آواها و الفبای پایه",
                        lessonTitle = "شروع تلفظ صحیح انگلیسی",
                        learningSectionId = "rm-a1-dawn-sounds",
                        requiredProgress = 25,
                        totalMilestones = 5,
                    ),
                    RoadmapNodeEntity(
                        id = "dawn-greetings",
                        level = "a1",
                        valleyNumber = 1,
                        chapterNumber = 2,
                        chapterTitle = "سلام و احوالپرسی روزمره",
                        lessonTitle = "مکالمه کوتاه و معرفی خود",
                        learningSectionId = "rm-a1-dawn-greetings",
                        requiredProgress = 25,
                        totalMilestones = 5,
                    ),
                    RoadmapNodeEntity(
                        id = "valley-numbers-time",
                        level = "a1",
                        valleyNumber = 1,
                        chapterNumber = 3,
                        chapterTitle = "اعداد و ساعت",
                        lessonTitle = "پرسیدن زمان و تاریخ",
                        learningSectionId = "rm-a1-valley-numbers-time",
                        requiredProgress = 30,
                        totalMilestones = 6,
                    ),
                    RoadmapNodeEntity(
                        id = "valley-family-home",
                        level = "a1",
                        valleyNumber = 1,
                        chapterNumber = 4,
                        chapterTitle = "خانواده و خانه",
                        lessonTitle = "واژگان پرکاربرد زندگی",
                        learningSectionId = "rm-a1-valley-family-home",
                        requiredProgress = 30,
                        totalMilestones = 6,
                    ),
                    RoadmapNodeEntity(
                        id = "valley-daily-verbs",
                        level = "a1",
                        valleyNumber = 1,
                        chapterNumber = 5,
                        chapterTitle = "افعال روزمره",
                        lessonTitle = "بیان کارهای هر روز",
                        learningSectionId = "rm-a1-valley-daily-verbs",
                        requiredProgress = 35,
                        totalMilestones = 7,
                    ),
                ),
            )
        }

        // Starter lessons are marked downloaded so they open offline; only the roadmap lesson's id
        // matches a node's learningSectionId (rm-a1-dawn-greetings).
        if (dao.countLessons() == 0) {
            dao.upsertLessons(
                listOf(
                    LessonEntity(
                        id = "rm-a1-dawn-greetings",
                        title = "First Greetings & Introductions",
                        subtitle = "درس پایه مسیر یادگیری A1 برای شروع مکالمه انگلیسی",
                        level = "A1",
                        category = "مسیر یادگیری",
                        text = "Hello! My name is Sara. Nice to meet you. Where are you from? I am from Tehran. How are you today? I am great, thank you. Have a wonderful day!",
                        isDownloaded = true,
                        isRoadmapLesson = true,
                    ),
                    LessonEntity(
                        id = "offline-starter-cafe",
                        title = "Morning Coffee at the Cafe",
                        subtitle = "مکالمه کوتاه و کاربردی سفارش قهوه و صبحانه (آماده برای مطالعه آفلاین)",
                        level = "A1",
                        category = "مکالمه روزمره",
                        text = "Good morning! Can I have a medium latte, please? Would you like anything to eat? Yes, a fresh croissant would be great. Here you go. Enjoy your coffee!",
                        isDownloaded = true,
                        isRoadmapLesson = false,
                    ),
                    LessonEntity(
                        id = "offline-starter-travel",
                        title = "At the Airport Check-in",
                        subtitle = "واژگان و جملات ضروری سفر در فرودگاه (قابل استفاده بدون اینترنت)",
                        level = "A2",
                        category = "سفر",
                        text = "Good afternoon. May I see your passport and boarding pass? Sure, here they are. Do you have any bags to check in? Just this one suitcase. Your flight boards at gate twelve.",
                        isDownloaded = true,
                        isRoadmapLesson = false,
                    ),
                ),
            )
        }

        if (dao.countDictationItems() == 0) {
            dao.upsertDictationItems(
                listOf(
                    DictationItemEntity(
                        id = "off-dict-1",
                        englishText = "Nice to meet you.",
                        persianMeaning = "از آشنایی با شما خوشبختم.",
                        level = "A1",
                        category = "مکالمه پایه",
                    ),
                    DictationItemEntity(
                        id = "off-dict-2",
                        englishText = "Can I have a cup of coffee, please?",
                        persianMeaning = "لطفاً یک فنجان قهوه می\u200cدهید؟",
                        level = "A1",
                        category = "در کافه",
                    ),
                    DictationItemEntity(
                        id = "off-dict-3",
                        englishText = "Where is the nearest train station?",
                        persianMeaning = "نزدیک\u200cترین ایستگاه قطار کجاست؟",
                        level = "A2",
                        category = "مسیریابی",
                    ),
                    DictationItemEntity(
                        id = "off-dict-4",
                        englishText = "I practice English every single morning.",
                        persianMeaning = "من هر روز صبح انگلیسی تمرین می\u200cکنم.",
                        level = "A2",
                        category = "عادت روزانه",
                    ),
                    DictationItemEntity(
                        id = "off-dict-5",
                        englishText = "Could you speak a little slower, please?",
                        persianMeaning = "ممکن است لطفاً کمی آهسته\u200cتر صحبت کنید؟",
                        level = "B1",
                        category = "مکالمه کاربردی",
                    ),
                ),
            )
        }
    }
}

/*
 * Exercises GalvarenRepository's word lookup against the bundled dictionaries and the test server.
 * Known words, inflections, phrases and Persian input must resolve without any POST
 * /api/translate, which translateCalls counts in the server's request log. An unknown word reaches
 * the server and is cached only once it is answered. The file also checks the free-day word quota
 * and the idiom scanner on lesson text, each test starting from the fresh database and server
 * state AppRule gives.
 */
package ir.galvaren.app.data

import androidx.test.core.app.ApplicationProvider
import ir.galvaren.app.AppRule
import ir.galvaren.app.GalvarenApp
import ir.galvaren.app.awaitStartup
import ir.galvaren.app.data.local.RichDictEntry
import ir.galvaren.app.data.repository.ActionResult
import ir.galvaren.app.data.repository.GalvarenRepository
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DictionaryTest {
    @get:Rule
    val rule = AppRule()

    private val app get() = ApplicationProvider.getApplicationContext<GalvarenApp>()

    /**
     * Casts to Success and unwraps data, so a lookup that errors or returns no data fails the test
     * with a cast or null-pointer exception rather than an assertion message.
     */
    private suspend fun GalvarenRepository.entry(word: String, context: String = ""): RichDictEntry =
        (lookupWordRich(word, context) as ActionResult.Success).data!!

    private fun translateCalls() = rule.server.requestLog().count { it == "POST /api/translate" }

    @Test
    fun wordTappedInALessonComesFromTheBundledDictionaryWithItsPersianMeaningAndSenses() = runBlocking {
        awaitStartup(app)
        val repository = GalvarenRepository(app)
        // The trailing comma is part of the tapped token, yet the passport entry is still found;
        // the sentence goes along as context.
        val passport = repository.entry("passport,", "May I see your passport and boarding pass?")
        assertEquals("گذرنامه", passport.translation)
        assertEquals("گذرنامه", passport.contextualMeaning)
        assertEquals(listOf("noun"), passport.sensesList.map { it.pos })
        assertEquals("/ˈpɑːs.pɔːt/", passport.ipaUs)
        assertEquals(2, passport.englishDefs.size) // Cambridge and Merriam-Webster
        assertEquals("passeport", passport.etymology?.root)
        // Zero translate requests show that the whole entry, senses and etymology included, came
        // from local data.
        assertEquals(0, translateCalls())
    }

    @Test
    fun inflectedFormsRedirectsPhrasesAndPersianInputReachTheirEntries() = runBlocking {
        awaitStartup(app)
        val repository = GalvarenRepository(app)
        // "boards" and "met" both resolve to their lemmas, so regular and irregular inflections
        // are both mapped.
        assertEquals("board", repository.entry("boards").lemma)
        assertEquals("meet", repository.entry("met").lemma)
        val checkIn = repository.entry("Check in")
        assertEquals("پذیرش گرفتن، ثبت ورود", checkIn.translation)
        assertEquals("phrasal_verb", checkIn.detectedPhrase?.type)
        // Persian input goes the other way: the English headword comes back as the translation,
        // together with its pronunciation.
        val persian = repository.entry("گذرنامه")
        assertEquals("passport", persian.translation)
        assertEquals("/ˈpɑːs.pɔːt/", persian.ipaUs)
        assertEquals(0, translateCalls())
    }

    @Test
    fun wordOnlyInTheJsonDictionaryComesFromIt() = runBlocking {
        awaitStartup(app)
        val repository = GalvarenRepository(app)
        val suitcase = repository.entry("suitcases")
        assertEquals("چمدان", suitcase.translation)
        assertEquals("/ˈsuːtkeɪs/", suitcase.ipaUs)
        // The single source label marks this entry as coming from the JSON core dictionary.
        assertEquals(listOf("هسته آفلاین"), suitcase.sources)
        assertEquals(0, translateCalls())
    }

    @Test
    fun unknownWordAsksTheServerAndIsCachedOnlyWhenAnswered() = runBlocking {
        awaitStartup(app)
        val repository = GalvarenRepository(app)
        val sentence = "A zebra crossed the road."
        // With the server stopped, the first lookup must return Error; the translate count of 1
        // below shows the failure was not cached.
        rule.server.stop()
        try {
            assertTrue(repository.lookupWordRich("zebra", sentence) is ActionResult.Error)
        } finally {
            rule.server.start()
        }
        val zebra = repository.entry("Zebra", sentence)
        assertTrue(zebra.isFromOnlineApi)
        // The capitalised "Zebra" was looked up; comparing in lower case keeps the test
        // independent of the casing that is forwarded.
        assertEquals("zebra", rule.server.lastBody("translate")["word"].asString.lowercase())
        assertEquals(1, translateCalls())
        // The repeat lookup returns an equal entry while the translate count stays at 1, so the
        // answer came from the cache.
        assertEquals(zebra, repository.entry("zebra", sentence))
        assertEquals(1, translateCalls())
    }

    @Test
    fun freeDayAllowsTwentyNewWordsAndAPaidSessionIsNotLimited() = runBlocking {
        awaitStartup(app)
        val repository = GalvarenRepository(app)
        (1..20).forEach { assertEquals("", repository.trackWordSelection("word$it", "")) }
        assertTrue(repository.trackWordSelection("word21", "").isNotBlank())
        // "WORD1" is still allowed past the limit, so a word already counted, in any case, is not
        // counted again.
        assertEquals("", repository.trackWordSelection("WORD1", ""))

        // A gold-tier session lifts the limit even with zero tokens remaining.
        app.sessionManager.saveAuthenticatedSession("token", "u1", "09120000000", "Sara", subscriptionTier = "gold", tokensRemaining = 0)
        assertEquals("", repository.trackWordSelection("word21", ""))
    }

    @Test
    fun idiomsAndPhrasalVerbsInALessonTextAreSpotted() = runBlocking {
        awaitStartup(app)
        val lesson = app.database.dao().getLessonById("offline-starter-travel")!!.text
        val spotted = app.fullDictionary.scanLessonIdioms("$lesson I looked it up. It was a piece of cake.")
            .associateBy { it.phrase }
        // The appended sentences add a split phrasal verb and an idiom to the travel lesson's
        // "check in"; associateBy keeps the scanner's order, so this also checks that order.
        assertEquals(listOf("check in", "look up", "piece of cake"), spotted.keys.toList())
        assertEquals("پذیرش گرفتن، ثبت ورود", spotted["check in"]?.meaningFa)
        // The surface form keeps the words as written, with the object between the verb and its
        // particle.
        assertEquals("looked it up", spotted["look up"]?.surface)
        assertEquals("مثل آب خوردن", spotted["piece of cake"]?.meaningFa)
    }
}

/*
 * Keeps the sign-in state, the theme choice and the free tier's daily usage in one private
 * SharedPreferences file, and exposes the session and the theme as StateFlows. Each method that
 * changes session keys writes with apply() and then rebuilds the session through loadSession, so
 * the flow always shows the stored values with their defaults filled in. Each daily limit is
 * stored as a date string plus a string set, and a date other than today marks the set as stale.
 * The can… checks only read and the record… methods only write, so callers check before a use and
 * record after it. Paid sessions skip every check and every record.
 */
package ir.galvaren.app.core.auth

import android.content.Context
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class SessionManager(context: Context) {
    private val prefs = context.getSharedPreferences("galvaren_native_session", Context.MODE_PRIVATE)

    /**
     * Property initializers run in order, so prefs must be declared above this line for
     * loadSession to read it.
     */
    private val _session = MutableStateFlow(loadSession())
    val session: StateFlow<UserSession> = _session.asStateFlow()

    private val _darkTheme = MutableStateFlow(prefs.getBoolean("pref_dark_theme", false))
    val darkTheme: StateFlow<Boolean> = _darkTheme.asStateFlow()

    private fun loadSession(): UserSession = UserSession(
        token = prefs.getString("jwt_token", "") ?: "",
        userId = prefs.getString("user_id", "") ?: "",
        phone = prefs.getString("user_phone", "") ?: "",
        displayName = prefs.getString("display_name", "کاربر فونتیکا") ?: "کاربر فونتیکا",
        subscriptionTier = prefs.getString("sub_tier", "free") ?: "free",
        tokensRemaining = prefs.getInt("tokens_remaining", 0),
        isGuest = prefs.getBoolean("is_guest", true),
    )

    fun saveAuthenticatedSession(
        token: String,
        userId: String,
        phone: String,
        displayName: String,
        subscriptionTier: String,
        tokensRemaining: Int,
    ) {
        // A blank display name is stored as the phone number and a blank tier as "free". is_guest
        // becomes false.
        prefs.edit()
            .putString("jwt_token", token)
            .putString("user_id", userId)
            .putString("user_phone", phone)
            .putString("display_name", displayName.ifBlank { phone })
            .putString("sub_tier", subscriptionTier.ifBlank { "free" })
            .putInt("tokens_remaining", tokensRemaining)
            .putBoolean("is_guest", false)
            .apply()
        _session.value = loadSession()
    }

    /**
     * Only the guest flags are set here, and any stored token and user id are left as they are.
     */
    fun continueAsGuest() {
        prefs.edit()
            .putBoolean("is_guest", true)
            .putBoolean("guest_entered", true)
            .apply()
        _session.value = loadSession()
    }

    /**
     * True for a logged-in session, or after continueAsGuest until logout clears guest_entered.
     */
    fun hasEnteredApp(): Boolean = _session.value.isLoggedIn || prefs.getBoolean("guest_entered", false)

    fun updateProfileMeta(
        displayName: String?,
        subscriptionTier: String?,
        tokensRemaining: Int?,
    ) {
        // A null or blank name or tier keeps the stored value. For the count only null skips the
        // write, so 0 is saved.
        val editor = prefs.edit()
        if (!displayName.isNullOrBlank()) editor.putString("display_name", displayName)
        if (!subscriptionTier.isNullOrBlank()) editor.putString("sub_tier", subscriptionTier)
        tokensRemaining?.let { editor.putInt("tokens_remaining", it) }
        editor.apply()
        _session.value = loadSession()
    }

    fun toggleDarkTheme() {
        val next = !_darkTheme.value
        prefs.edit().putBoolean("pref_dark_theme", next).apply()
        _darkTheme.value = next
    }

    /**
     * Removing the identity keys makes loadSession fall back to its defaults. Tier and count are
     * reset explicitly, and the daily usage keys are not touched.
     */
    fun logout() {
        prefs.edit()
            .remove("jwt_token")
            .remove("user_id")
            .remove("user_phone")
            .remove("display_name")
            .putString("sub_tier", "free")
            .putInt("tokens_remaining", 0)
            .putBoolean("is_guest", true)
            .putBoolean("guest_entered", false)
            .apply()
        _session.value = loadSession()
    }

    // ── Daily limits ────────────────────────────
    private fun todayKey(): String = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())

    /** Free: max 20 unique words/day for offline dictionary. */
    fun canUseOfflineDictToday(word: String): Boolean {
        if (_session.value.isPaid) return true
        // Lowercasing and trimming must match recordOfflineDictWord, so that "Apple " and "apple"
        // count as one word.
        val w = word.lowercase(Locale.US).trim()
        val limit = 20
        val usedDate = prefs.getString("free_offline_dict_date", "") ?: ""
        val today = todayKey()
        // A stored date from an earlier day means nothing has been used today.
        if (usedDate != today) return true
        val used = prefs.getStringSet("free_offline_dict_items", emptySet()) ?: emptySet()
        // A word already counted today is always allowed. With 20 words stored, a new word returns
        // false but a repeated word returns true.
        return w in used || used.size < limit
    }

    fun recordOfflineDictWord(word: String) {
        if (_session.value.isPaid) return
        val w = word.lowercase(Locale.US).trim()
        if (w.isBlank()) return
        val today = todayKey()
        val usedDate = prefs.getString("free_offline_dict_date", "") ?: ""
        // The set returned by getStringSet is copied before it is changed, because Android forbids
        // modifying that instance.
        val used = if (usedDate == today) (prefs.getStringSet("free_offline_dict_items", emptySet()) ?: emptySet()).toMutableSet()
        else mutableSetOf()
        used.add(w)
        prefs.edit()
            .putString("free_offline_dict_date", today)
            .putStringSet("free_offline_dict_items", used)
            .apply()
    }

    fun getDictationDailyUsed(): Int {
        val today = todayKey()
        // On a new day this is 0 even though yesterday's set is still stored.
        if (prefs.getString("free_dictation_daily_date", "") != today) return 0
        return (prefs.getStringSet("free_dictation_daily_items", emptySet()) ?: emptySet()).size
    }

    /** Free: up to 20 dictation sentences/day. Paid: unlimited. */
    fun canDoDictationToday(): Boolean {
        if (_session.value.isPaid) return true
        return getDictationDailyUsed() < 20
    }

    /**
     * The id is stored as given, with no normalizing or blank check. Recording the same id twice
     * counts it once.
     */
    fun recordDictationSentence(id: String) {
        if (_session.value.isPaid) return
        val today = todayKey()
        val used = if (prefs.getString("free_dictation_daily_date", "") == today)
            (prefs.getStringSet("free_dictation_daily_items", emptySet()) ?: emptySet()).toMutableSet()
        else mutableSetOf()
        used.add(id)
        prefs.edit()
            .putString("free_dictation_daily_date", today)
            .putStringSet("free_dictation_daily_items", used)
            .apply()
    }

    fun getLeitnerDailyUsed(): Int {
        val today = todayKey()
        if (prefs.getString("free_leitner_daily_date", "") != today) return 0
        return (prefs.getStringSet("free_leitner_daily_items", emptySet()) ?: emptySet()).size
    }

    /** Free: max 2 new words/day for Leitner. */
    fun canAddLeitnerWordToday(word: String): Boolean {
        if (_session.value.isPaid) return true
        val w = word.lowercase(Locale.US).trim()
        val limit = 2
        val today = todayKey()
        // With two words already stored today, a third new word returns false.
        if (prefs.getString("free_leitner_daily_date", "") != today) return true
        val used = prefs.getStringSet("free_leitner_daily_items", emptySet()) ?: emptySet()
        return w in used || used.size < limit
    }

    fun recordLeitnerWordAddedToday(word: String) {
        if (_session.value.isPaid) return
        val w = word.lowercase(Locale.US).trim()
        // Blank input is never counted, while the matching check still allows it.
        if (w.isBlank()) return
        val today = todayKey()
        val used = if (prefs.getString("free_leitner_daily_date", "") == today)
            (prefs.getStringSet("free_leitner_daily_items", emptySet()) ?: emptySet()).toMutableSet()
        else mutableSetOf()
        used.add(w)
        prefs.edit()
            .putString("free_leitner_daily_date", today)
            .putStringSet("free_leitner_daily_items", used)
            .apply()
    }
}

/*
 * Declares the app's server endpoints as a Retrofit interface. Retrofit builds the implementation,
 * resolves each relative path against its base URL and runs every call as a suspend function.
 * Requests go out as Gson-serialized maps or as multipart parts. Replies come back wrapped in
 * Response, so callers check the status before reading the body. Most replies are parsed as
 * JsonObject, while ebook pages use JsonElement and speech synthesis returns the raw body.
 */
package ir.galvaren.app.data.remote

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

interface GalvarenApi {
    @POST("auth/send-sms")
    suspend fun sendSms(@Body body: Map<String, String>): Response<JsonObject>

    @POST("auth/verify-sms")
    suspend fun verifySms(@Body body: Map<String, String>): Response<JsonObject>

    @GET("auth/me")
    suspend fun getMe(): Response<JsonObject>

    @GET("auth/captcha")
    suspend fun getOtpCaptcha(): Response<JsonObject>

    @POST("auth/verify-admin-password")
    suspend fun verifyAdminPassword(@Body body: Map<String, String>): Response<JsonObject>

    @GET("vocab")
    suspend fun getVocab(): Response<JsonObject>

    @POST("vocab")
    suspend fun syncVocab(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<JsonObject>

    /**
     * Shares its path with syncDailyGoal: GET reads the stored state and POST sends an update to
     * the same resource.
     */
    @GET("gamification/sync")
    suspend fun getDailyGoal(): Response<JsonObject>

    @POST("gamification/sync")
    suspend fun syncDailyGoal(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<JsonObject>

    @GET("subscription-plans")
    suspend fun getSubscriptionPlans(): Response<JsonObject>

    @GET("user/bank-cards")
    suspend fun getUserBankCards(): Response<JsonObject>

    @POST("user/bank-cards")
    suspend fun addUserBankCard(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<JsonObject>

    /**
     * The file part carries its own form name and may be left out (null). Each text field is sent
     * as a separate RequestBody part.
     */
    @Multipart
    @POST("user/upload-receipt")
    suspend fun uploadPaymentReceipt(
        @Part file: MultipartBody.Part?,
        @Part("planId") planId: RequestBody,
        @Part("amount") amount: RequestBody,
        @Part("trackingCode") trackingCode: RequestBody,
        @Part("sourceCard") sourceCard: RequestBody,
        @Part("notes") notes: RequestBody,
    ): Response<JsonObject>

    @GET("payment/gateway-info")
    suspend fun getPaymentGatewayInfo(): Response<JsonObject>

    @POST("payment/request")
    suspend fun requestGatewayPayment(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<JsonObject>

    /**
     * Sends a POST with no request body.
     */
    @POST("subscription/claim-free")
    suspend fun claimFreeSubscription(): Response<JsonObject>

    @GET("notifications")
    suspend fun getNotifications(): Response<JsonObject>

    @GET("app-version")
    suspend fun getAppVersion(): Response<JsonObject>

    @POST("translate")
    suspend fun translateWord(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<JsonObject>

    @GET("admin/banking-settings")
    suspend fun getBankingSettings(): Response<JsonObject>

    /**
     * Parsed as JsonElement rather than JsonObject, so the reply may be an array or an object and
     * the caller must check which before reading it.
     */
    @GET("ebooks/{id}")
    suspend fun getEbookPages(@Path("id") id: String): Response<JsonElement>

    @GET("roadmap")
    suspend fun getRoadmap(): Response<JsonObject>

    @POST("roadmap/progress")
    suspend fun syncRoadmapProgress(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<JsonObject>

    @GET("topics")
    suspend fun getTopics(): Response<JsonObject>

    @GET("lessons/progress")
    suspend fun getLessonsProgress(): Response<JsonObject>

    @POST("lessons/progress")
    suspend fun syncLessonProgress(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<JsonObject>

    /**
     * Uses the same lessons path as getLessons. The id and full query parameters select one
     * lesson, and full is sent as the string true unless overridden.
     */
    @GET("lessons")
    suspend fun getLessonById(@Query("id") id: String, @Query("full") full: String = "true"): Response<JsonObject>

    /**
     * With the defaults the request becomes lessons?tab=premade&limit=80.
     */
    @GET("lessons")
    suspend fun getLessons(
        @Query("tab") tab: String = "premade",
        @Query("limit") limit: Int = 80,
    ): Response<JsonObject>

    /**
     * The argument is named id but fills the {slug} placeholder, so whatever string is passed is
     * URL-encoded into the path.
     */
    @GET("lessons/{slug}/quiz")
    suspend fun getLessonQuiz(@Path("slug") id: String): Response<JsonObject>

    @POST("lessons/{slug}/quiz")
    suspend fun generateLessonQuiz(
        @Path("slug") id: String,
        @Body body: Map<String, @JvmSuppressWildcards Any?>,
    ): Response<JsonObject>

    @POST("lessons/like")
    suspend fun toggleLessonLike(@Body body: Map<String, String>): Response<JsonObject>

    @POST("lessons/vocab-pack")
    suspend fun getLessonVocabPack(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<JsonObject>

    @POST("fono/chat")
    suspend fun sendFonoChat(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<JsonObject>

    @GET("fono/sessions")
    suspend fun getFonoSessions(): Response<JsonObject>

    /**
     * Retrofit omits a query parameter whose value is null, so calling with all defaults sends
     * only limit=25.
     */
    @GET("dictation/sentences")
    suspend fun getDictationSentences(
        @Query("limit") limit: Int = 25,
        @Query("level") level: String? = null,
        @Query("source") source: String? = null,
        @Query("exclude") exclude: String? = null,
    ): Response<JsonObject>

    @POST("dictation/seen")
    suspend fun markDictationSeen(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<JsonObject>

    @POST("user/transactions")
    suspend fun checkOrCreateTransaction(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<JsonObject>

    /**
     * Returns the unparsed ResponseBody, which the caller must read and close itself.
     */
    @POST("tts")
    suspend fun generateTts(@Body body: Map<String, String>): Response<ResponseBody>

    @GET("shadowing/suggested-videos")
    suspend fun getShadowingSuggested(): Response<JsonObject>

    @POST("shadowing/translate-sentence")
    suspend fun translateShadowingSentence(@Body body: Map<String, String>): Response<JsonObject>

    @POST("shadowing/evaluate")
    suspend fun evaluateShadowing(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<JsonObject>
}

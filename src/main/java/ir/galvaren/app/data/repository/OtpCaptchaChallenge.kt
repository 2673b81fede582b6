/*
 * Pairs a captcha question with a token string; neither field has a default.
 */
package ir.galvaren.app.data.repository

data class OtpCaptchaChallenge(
    val question: String,
    val token: String,
)

/*
 * An OTP check either signs the user in or needs a second factor, carrying its temporary token.
 */
package ir.galvaren.app.data.repository

sealed class VerifyOtpOutcome {
    data object Authenticated : VerifyOtpOutcome()

    data class Requires2FA(
        val tempToken: String,
        val phone: String,
        val message: String,
    ) : VerifyOtpOutcome()
}

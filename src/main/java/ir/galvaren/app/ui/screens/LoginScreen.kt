/*
 * Runs sign-in as one composable whose card switches on step between a phone number with captcha,
 * a five-digit SMS code, and an admin password for two-factor sign-in. All input and progress live
 * in remembered MutableState holders created at the top of LoginScreen. The input filters and
 * click handlers get those same holders, so anything they write redraws the card at once.
 * loadCaptcha runs once on entry and again on each refresh, filling the question and token from
 * the repository. The screen is left through onAuthenticated: it is handed to the two login
 * handlers, and the guest button calls it directly after starting a guest session and a sync.
 */
package ir.galvaren.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import ir.galvaren.app.core.auth.SessionManager
import ir.galvaren.app.core.theme.LocalPlayColors
import ir.galvaren.app.data.repository.ActionResult
import ir.galvaren.app.data.repository.GalvarenRepository
import ir.galvaren.app.ui.components.MascotMood
import ir.galvaren.app.ui.components.Play3DButton
import ir.galvaren.app.ui.components.PlayMascotCanvas
import ir.galvaren.app.ui.components.PlayOutlined3DButton
import ir.galvaren.app.ui.components.PlayTactileCard
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * sessionManager is used only by the guest button. The repository serves the captcha fetch, the
 * login handlers and the guest sync.
 */
@Composable
fun LoginScreen(
    sessionManager: SessionManager,
    repository: GalvarenRepository,
    onAuthenticated: () -> Unit
) {
    // The scope belongs to this composition, so coroutines started by loadCaptcha or the handlers
    // are cancelled once LoginScreen leaves composition, including right after onAuthenticated
    // moves away. A result that arrives after that is never written to these states.
    val scope = rememberCoroutineScope()
    // The number is kept across all steps. Step 2 shows it in its heading, and the step 3 handler
    // receives it again, so it must still hold the number the code was sent to.
    val phoneNumber = remember { mutableStateOf("") }
    // Empty means no captcha has loaded yet. The question box then shows a fixed placeholder.
    val captchaQuestion = remember { mutableStateOf("") }
    // loadCaptcha replaces the token together with the question on each successful fetch, so the
    // token always belongs to the question on screen.
    val captchaToken = remember { mutableStateOf("") }
    val captchaAnswer = remember { mutableStateOf("") }
    val otpCode = remember { mutableStateOf("") }
    val adminPassword = remember { mutableStateOf("") }
    // Starts empty. The step 2 handler receives this holder to store the token, and the step 3
    // handler reads it back.
    val temp2FAToken = remember { mutableStateOf("") }
    // Only 1, 2 and 3 have card content. Any other value leaves the card with nothing but the
    // feedback line, while the mascot falls back to GIFT.
    val step = remember { mutableIntStateOf(1) }
    // One flag is shared by all three submit buttons, so a request started on one step keeps every
    // submit button disabled until it ends.
    val isLoading = remember { mutableStateOf(false) }
    // A null or blank message hides the feedback line. isError only picks its colour, so the same
    // line carries both errors and neutral notices.
    val feedback = remember { mutableStateOf<String?>(null) }
    val isError = remember { mutableStateOf(false) }

    // Fetches the first captcha once, when the screen enters composition. On failure the
    // placeholder question is shown and the error appears in feedback.
    LaunchedEffect(Unit) {
        // loadCaptcha starts its own coroutine on scope and returns at once, so this effect
        // finishes straight away. The fetch itself runs under scope and is not tied to the effect.
        loadCaptcha(scope, repository, captchaQuestion, captchaToken, captchaAnswer, isError, feedback)
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .padding(24.dp),
        contentAlignment = Alignment.Center
    ) {
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The theme palette from the composition local. Here it only colours the offer line
            // below the title.
            val baseCard = LocalPlayColors.current
            // Step 1 and any unexpected value show GIFT, step 2 shows PHONE and step 3 shows
            // LOCKED. For example, going back from step 3 to step 1 switches the mascot back to
            // GIFT.
            val mood = when(step.intValue) {
                2 -> MascotMood.PHONE
                3 -> MascotMood.LOCKED
                else -> MascotMood.GIFT
            }

            PlayMascotCanvas(
                mood = mood,
                modifier = Modifier.size(110.dp)
            )

            Text(
                text = "فونتیکا | یادگیری بازی‌محور انگلیسی",
                style = MaterialTheme.typography.headlineSmall,
                color = MaterialTheme.colorScheme.onBackground,
                textAlign = TextAlign.Center
            )
            Text(
                text = "🎁 با اولین ورود، ۱ ماه اشتراک پایه رایگان + ۳,۰۰۰ توکن هدیه فعال می‌شود",
                style = MaterialTheme.typography.labelLarge,
                color = baseCard.primaryAction,
                textAlign = TextAlign.Center
            )

            Spacer(Modifier.height(4.dp))

            PlayTactileCard(Modifier.fillMaxWidth(), 20.dp) {
                Column(
                    modifier = Modifier.padding(20.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    // Only the branch for the current step is composed. Text already typed on
                    // other steps stays in its holder, because those holders are remembered
                    // outside this when.
                    when (step.intValue) {
                        1 -> {
                            Text(
                                text = "ورود با شماره موبایل",
                                style = MaterialTheme.typography.titleMedium,
                                color = MaterialTheme.colorScheme.onSurface
                            )

                            // The field always shows phoneNumber.value. A keystroke appears only
                            // if the handler built from PhoneInputFilter writes it back to that
                            // holder.
                            OutlinedTextField(
                                value = phoneNumber.value,
                                onValueChange = PhoneInputFilter(phoneNumber),
                                modifier = Modifier.fillMaxWidth(),
                                label = { Text("شماره موبایل (مثلاً 093…)") },
                                leadingIcon = { Icon(Icons.Filled.Phone, contentDescription = null) },
                                singleLine = true,
                                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
                                shape = RoundedCornerShape(16.dp)
                            )

                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                verticalAlignment = Alignment.CenterVertically,
                                horizontalArrangement = Arrangement.spacedBy(8.dp)
                            ) {
                                Box(
                                    modifier = Modifier
                                        .clip(RoundedCornerShape(14.dp))
                                        .background(MaterialTheme.colorScheme.surfaceVariant)
                                        .padding(14.dp)
                                ) {
                                    Text(
                                        text = captchaQuestion.value.ifEmpty { "... + ... = ?" },
                                        style = MaterialTheme.typography.titleMedium,
                                        color = MaterialTheme.colorScheme.primary
                                    )
                                }
                                // weight(1f) gives the answer field whatever width is left between
                                // the question box and the refresh button.
                                OutlinedTextField(
                                    value = captchaAnswer.value,
                                    onValueChange = CaptchaAnswerFilter(captchaAnswer),
                                    modifier = Modifier.weight(1f),
                                    label = { Text("جواب کپچا") },
                                    singleLine = true,
                                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                                    shape = RoundedCornerShape(14.dp)
                                )
                                // A manual refresh keeps the current question and token when it
                                // fails, and shows the error.
                                IconButton(onClick = CaptchaReloadClick(
                                    scope, repository, captchaQuestion, captchaToken, captchaAnswer, isError, feedback
                                )) {
                                    Icon(Icons.Filled.Refresh, contentDescription = "تازه‌سازی کپچا")
                                }
                            }

                            // Sending is blocked while isLoading is true, so only one sendSmsOtp
                            // request runs from this button at a time. A short phone number or an
                            // empty captcha answer is refused before any request; a failed send
                            // loads a new captcha, so the next attempt does not reuse the old pair.
                            Play3DButton(
                                onClick = SendOtpClick(
                                    scope, phoneNumber, isError, feedback, captchaToken, captchaAnswer,
                                    isLoading, repository, step, captchaQuestion
                                ),
                                modifier = Modifier.fillMaxWidth(),
                                enabled = !isLoading.value
                            ) {
                                // While a request runs, the spinner takes the label's place and
                                // the button is disabled too, so the button keeps its size and
                                // cannot be pressed again.
                                if (isLoading.value) {
                                    CircularProgressIndicator(
                                        modifier = Modifier.size(15.dp),
                                        color = MaterialTheme.colorScheme.onPrimaryContainer,
                                        strokeWidth = 2.dp
                                    )
                                } else {
                                    Text("دریافت کد تأیید")
                                }
                            }
                        }

                        2 -> {
                            // Shows the number as stored in phoneNumber, so the user can check
                            // which number the code went to before typing it.
                            Text(
                                text = "کد ۵ رقمی ارسال‌شده به ${phoneNumber.value}",
                                style = MaterialTheme.typography.titleMedium,
                                color = MaterialTheme.colorScheme.onSurface
                            )

                            // Like the phone field, this field is controlled: it changes only when
                            // the handler built from OtpCodeFilter stores a new value in otpCode.
                            OutlinedTextField(
                                value = otpCode.value,
                                onValueChange = OtpCodeFilter(otpCode),
                                modifier = Modifier.fillMaxWidth(),
                                label = { Text("کد ۵ رقمی") },
                                leadingIcon = { Icon(Icons.Filled.Lock, contentDescription = null) },
                                singleLine = true,
                                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                                shape = RoundedCornerShape(16.dp)
                            )

                            // A code under five digits is refused before any request. The code is
                            // sent as typed text, so leading zeros are kept. Authenticated leaves
                            // the screen, and Requires2FA moves on to the admin password step.
                            Button(
                                onClick = LoginSubmitAction(
                                    scope, otpCode, isError, feedback, isLoading, repository,
                                    onAuthenticated, phoneNumber, temp2FAToken, step
                                ),
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .height(52.dp),
                                enabled = !isLoading.value,
                                shape = RoundedCornerShape(16.dp)
                            ) {
                                if (isLoading.value) {
                                    CircularProgressIndicator(
                                        modifier = Modifier.size(15.dp),
                                        color = MaterialTheme.colorScheme.onPrimary,
                                        strokeWidth = 2.dp
                                    )
                                } else {
                                    Text("ورود")
                                }
                            }

                            // The reset handler gets step, otpCode and feedback plus every holder
                            // loadCaptcha needs, so going back can change the step, the typed
                            // code, the message and the captcha. phoneNumber is not passed, so the
                            // number typed earlier stays in the field for editing.
                            TextButton(
                                onClick = LoginResetAction(
                                    step, otpCode, feedback, scope, repository,
                                    captchaQuestion, captchaToken, captchaAnswer, isError
                                ),
                                modifier = Modifier.align(Alignment.CenterHorizontally)
                            ) {
                                Text("ویرایش شماره موبایل")
                            }
                        }

                        3 -> {
                            Text(
                                text = "تایید دومرحله‌ای مدیرکل",
                                style = MaterialTheme.typography.titleMedium,
                                color = MaterialTheme.colorScheme.onSurface
                            )

                            // PasswordVisualTransformation masks only the display. adminPassword
                            // holds the plain text, and that is what the step 3 handler reads.
                            OutlinedTextField(
                                value = adminPassword.value,
                                onValueChange = AdminPasswordChange(adminPassword),
                                modifier = Modifier.fillMaxWidth(),
                                label = { Text("رمز عبور ادمین") },
                                leadingIcon = { Icon(Icons.Filled.Lock, contentDescription = null) },
                                singleLine = true,
                                visualTransformation = PasswordVisualTransformation(),
                                shape = RoundedCornerShape(16.dp)
                            )

                            // isLoading disables this button until verifyAdminPassword returns,
                            // whatever the outcome. It uses the phone number from the OTP step and
                            // the token saved from verifySmsOtp. Any error keeps the user on step 3
                            // so the password can be retried.
                            Button(
                                onClick = AdminLoginClick(
                                    scope, adminPassword, isError, feedback, isLoading, repository,
                                    onAuthenticated, phoneNumber, temp2FAToken
                                ),
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .height(52.dp),
                                enabled = !isLoading.value,
                                shape = RoundedCornerShape(16.dp)
                            ) {
                                if (isLoading.value) {
                                    CircularProgressIndicator(
                                        modifier = Modifier.size(15.dp),
                                        color = MaterialTheme.colorScheme.onPrimary,
                                        strokeWidth = 2.dp
                                    )
                                } else {
                                    Text("تایید و ورود")
                                }
                            }
                        }
                    }

                    // The message stays after a step change until some handler replaces or clears
                    // it, so text from one step can still show on the next.
                    feedback.value?.let { msg ->
                        if (msg.isNotBlank()) {
                            Text(
                                text = msg,
                                style = MaterialTheme.typography.bodyMedium,
                                color = if (isError.value) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.secondary
                            )
                        }
                    }
                }
            }

            // The button has no enabled setting, so it works even while a request is running. The
            // order is a guest session first, then a sync, then leaving the screen. Leaving
            // cancels any request still running on scope, so its result never reaches the card.
            PlayOutlined3DButton(
                onClick = {
                    sessionManager.continueAsGuest()
                    repository.triggerSyncNow()
                    onAuthenticated()
                },
                modifier = Modifier.fillMaxWidth()
            ) {
                Text("ورود به‌عنوان مهمان (فعلاً بدون سینک)")
            }
        }
    }
}

/**
 * Fetches a new captcha on [scope]. Success replaces the question and token and clears the typed
 * answer, and leaves feedback as it is; failure keeps the old pair and shows the error.
 */
internal fun loadCaptcha(
    scope: CoroutineScope,
    repository: GalvarenRepository,
    captchaQuestion: MutableState<String>,
    captchaToken: MutableState<String>,
    captchaAnswer: MutableState<String>,
    isError: MutableState<Boolean>,
    feedback: MutableState<String?>,
) {
    // Returns before the fetch completes. Callers must not expect the question or token to be
    // updated when loadCaptcha returns, only later, when the coroutine resumes.
    scope.launch {
        // Only Success and Error are handled. Any other result would leave every holder as it was.
        when (val result = repository.fetchOtpCaptcha()) {
            is ActionResult.Success -> {
                captchaQuestion.value = result.data.question
                captchaToken.value = result.data.token
                // Clearing the answer stops a reply meant for the old question from being sent
                // with the new token. For example, an answer of 7 typed for the old question is
                // removed as soon as a new question appears.
                captchaAnswer.value = ""
            }
            is ActionResult.Error -> {
                // isError is only set here, never reset, so a message written later by some other
                // code would also show in the error colour unless that code resets the flag.
                isError.value = true
                // The repository's message is shown as it is, with no text added, through the
                // feedback line at the bottom of the card.
                feedback.value = result.message
            }
        }
    }
}

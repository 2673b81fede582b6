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
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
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
import ir.galvaren.app.data.repository.OtpLoginResult
import ir.galvaren.app.ui.components.MascotMood
import ir.galvaren.app.ui.components.Play3DButton
import ir.galvaren.app.ui.components.PlayMascotCanvas
import ir.galvaren.app.ui.components.PlayOutlined3DButton
import ir.galvaren.app.ui.components.PlayTactileCard
import kotlinx.coroutines.launch

@Composable
fun LoginScreen(
    sessionManager: SessionManager,
    repository: GalvarenRepository,
    onAuthenticated: () -> Unit
) {
    // Coroutines started from this scope are cancelled when LoginScreen leaves composition, so a
    // pending request cannot update state after the screen is gone.
    val scope = rememberCoroutineScope()
    var phoneNumber by remember { mutableStateOf("") }
    // Null means no captcha has loaded yet. The question box then shows a fixed placeholder.
    var captchaQuestion by remember { mutableStateOf<String?>(null) }
    var captchaToken by remember { mutableStateOf("") }
    var captchaAnswer by remember { mutableStateOf("") }
    var otpCode by remember { mutableStateOf("") }
    // All of this state is held with remember, not rememberSaveable, so recreating the activity
    // resets the flow to step 1 with empty fields.
    var adminPassword by remember { mutableStateOf("") }
    var temp2FAToken by remember { mutableStateOf("") }
    // 1 is phone plus captcha, 2 is OTP entry, and 3 is the admin password. Any other value shows
    // no form, and the mood falls back to GIFT.
    var step by remember { mutableIntStateOf(1) }
    var isLoading by remember { mutableStateOf(false) }
    var feedback by remember { mutableStateOf<String?>(null) }
    var isError by remember { mutableStateOf(false) }

    // Fetches the first captcha once, when the screen enters composition. On failure
    // captchaQuestion stays null, so the placeholder question is shown and the error appears in
    // feedback.
    LaunchedEffect(Unit) {
        scope.launch {
            when (val result = repository.fetchOtpCaptcha()) {
                is ActionResult.Success -> {
                    captchaQuestion = result.data.question
                    captchaToken = result.data.token
                    captchaAnswer = ""
                }
                is ActionResult.Error -> {
                    captchaQuestion = null
                    isError = true
                    feedback = result.message
                }
            }
        }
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
            val baseCard = LocalPlayColors.current
            // The mascot follows the current step, and steps 1 and any unknown value share GIFT.
            val mood = when(step) {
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
                    when (step) {
                        1 -> {
                            Text(
                                text = "ورود با شماره موبایل",
                                style = MaterialTheme.typography.titleMedium,
                                color = MaterialTheme.colorScheme.onSurface
                            )

                            OutlinedTextField(
                                value = phoneNumber,
                                onValueChange = { phoneNumber = it },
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
                                    // Shown until the first successful fetchOtpCaptcha, and kept
                                    // after a failed refresh.
                                    Text(
                                        text = captchaQuestion ?: "... + ... = ?",
                                        style = MaterialTheme.typography.titleMedium,
                                        color = MaterialTheme.colorScheme.primary
                                    )
                                }
                                OutlinedTextField(
                                    value = captchaAnswer,
                                    onValueChange = { captchaAnswer = it },
                                    modifier = Modifier.weight(1f),
                                    label = { Text("جواب کپچا") },
                                    singleLine = true,
                                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                                    shape = RoundedCornerShape(14.dp)
                                )
                                // A manual refresh clears any earlier error only when it succeeds.
                                // On failure the current question and token stay in use.
                                IconButton(onClick = {
                                    scope.launch {
                                        when (val result = repository.fetchOtpCaptcha()) {
                                            is ActionResult.Success -> {
                                                captchaQuestion = result.data.question
                                                captchaToken = result.data.token
                                                captchaAnswer = ""
                                                isError = false
                                                feedback = null
                                            }
                                            is ActionResult.Error -> {
                                                isError = true
                                                feedback = result.message
                                            }
                                        }
                                    }
                                }) {
                                    Icon(Icons.Filled.Refresh, contentDescription = "تازه‌سازی کپچا")
                                }
                            }

                            // Sending is blocked while isLoading is true, so only one sendOtp
                            // request runs from this button at a time. isLoading is set before the
                            // call and reset after either outcome.
                            Play3DButton(
                                onClick = {
                                    scope.launch {
                                        isError = false
                                        feedback = null
                                        isLoading = true
                                        // The captcha token and answer go with the phone number.
                                        // The answer is sent as typed text, without any local
                                        // check.
                                        when (val result = repository.sendOtp(
                                            phoneNumber = phoneNumber,
                                            captchaToken = captchaToken,
                                            captchaAnswer = captchaAnswer
                                        )) {
                                            is ActionResult.Success -> {
                                                // On success the repository's message is shown as
                                                // normal feedback, not an error, on the OTP step.
                                                feedback = result.data
                                                step = 2
                                            }
                                            is ActionResult.Error -> {
                                                isError = true
                                                feedback = result.message
                                                // A failed send replaces the captcha question and
                                                // token with a new pair and clears the typed answer,
                                                // so the next attempt does not reuse the old pair.
                                                // If this refresh also fails, its error is dropped
                                                // and feedback keeps the sendOtp message.
                                                when (val captchaRefresh = repository.fetchOtpCaptcha()) {
                                                    is ActionResult.Success -> {
                                                        captchaQuestion = captchaRefresh.data.question
                                                        captchaToken = captchaRefresh.data.token
                                                        captchaAnswer = ""
                                                    }
                                                    is ActionResult.Error -> Unit
                                                }
                                            }
                                        }
                                        isLoading = false
                                    }
                                },
                                modifier = Modifier.fillMaxWidth(),
                                enabled = !isLoading
                            ) {
                                // The spinner replaces the label for the whole time a request from
                                // this step is running.
                                if (isLoading) {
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
                            Text(
                                text = "کد ۵ رقمی ارسال‌شده به $phoneNumber",
                                style = MaterialTheme.typography.titleMedium,
                                color = MaterialTheme.colorScheme.onSurface
                            )

                            OutlinedTextField(
                                value = otpCode,
                                onValueChange = { otpCode = it },
                                modifier = Modifier.fillMaxWidth(),
                                label = { Text("کد ۵ رقمی") },
                                leadingIcon = { Icon(Icons.Filled.Lock, contentDescription = null) },
                                singleLine = true,
                                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                                shape = RoundedCornerShape(16.dp)
                            )

                            Button(
                                onClick = {
                                    scope.launch {
                                        // Old feedback is cleared before the input is checked, so
                                        // only the result of this attempt is shown.
                                        isError = false
                                        feedback = null
                                        // Empty input, non-digit input or a number outside Int
                                        // range makes toIntOrNull return null. That takes the run
                                        // branch, so verifyOtp is never called and isLoading is
                                        // never set.
                                        otpCode.toIntOrNull()?.let { code ->
                                            isLoading = true
                                            when (val result = repository.verifyOtp(phoneNumber, code)) {
                                                is ActionResult.Success -> {
                                                    // This when has no else, so it must cover every
                                                    // OtpLoginResult value. SUCCESS leaves the screen,
                                                    // and REQUIRES_2FA moves on to the admin password
                                                    // step.
                                                    when (result.data.status!!) {
                                                        OtpLoginResult.SUCCESS -> {
                                                            onAuthenticated()
                                                        }
                                                        OtpLoginResult.REQUIRES_2FA -> {
                                                            // The temporary token is kept only to pass to
                                                            // verifyAdminPassword in step 3, together with the
                                                            // same phoneNumber.
                                                            temp2FAToken = result.data.tempToken!!
                                                            step = 3
                                                        }
                                                    }
                                                }
                                                is ActionResult.Error -> {
                                                    isError = true
                                                    feedback = result.message
                                                }
                                            }
                                            // This runs after both outcomes. On SUCCESS it runs
                                            // after onAuthenticated has already been called.
                                            isLoading = false
                                        } ?: run {
                                            isError = true
                                            feedback = "کد OTP باید عددی باشد."
                                        }
                                    }
                                },
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .height(52.dp),
                                enabled = !isLoading,
                                shape = RoundedCornerShape(16.dp)
                            ) {
                                if (isLoading) {
                                    CircularProgressIndicator(
                                        modifier = Modifier.size(15.dp),
                                        color = MaterialTheme.colorScheme.onPrimary,
                                        strokeWidth = 2.dp
                                    )
                                } else {
                                    Text("ورود")
                                }
                            }

                            // Going back to step 1 clears the OTP and the feedback at once, but
                            // keeps phoneNumber so it can be edited. Step becomes 1 whether or not
                            // the new captcha arrives. On failure, the old question and token stay
                            // and the error is shown.
                            TextButton(
                                onClick = {
                                    otpCode = ""
                                    feedback = null
                                    scope.launch {
                                        when (val captchaResult = repository.fetchOtpCaptcha()) {
                                            is ActionResult.Success -> {
                                                captchaQuestion = captchaResult.data.question
                                                captchaToken = captchaResult.data.token
                                                captchaAnswer = ""
                                                isError = false
                                                step = 1
                                            }
                                            is ActionResult.Error -> {
                                                step = 1
                                                isError = true
                                                feedback = captchaResult.message
                                            }
                                        }
                                    }
                                },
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

                            OutlinedTextField(
                                value = adminPassword,
                                onValueChange = { adminPassword = it },
                                modifier = Modifier.fillMaxWidth(),
                                label = { Text("رمز عبور ادمین") },
                                leadingIcon = { Icon(Icons.Filled.Lock, contentDescription = null) },
                                singleLine = true,
                                visualTransformation = PasswordVisualTransformation(),
                                shape = RoundedCornerShape(16.dp)
                            )

                            Button(
                                onClick = {
                                    scope.launch {
                                        // isLoading disables this button until verifyAdminPassword
                                        // returns, whatever the outcome.
                                        isError = false
                                        feedback = null
                                        isLoading = true
                                        // Uses the phone number from step 1 and the token saved
                                        // from verifyOtp. Any error keeps the user on step 3 so
                                        // the password can be retried.
                                        when (val result = repository.verifyAdminPassword(phoneNumber, temp2FAToken, adminPassword)) {
                                            is ActionResult.Success -> {
                                                onAuthenticated()
                                            }
                                            is ActionResult.Error -> {
                                                isError = true
                                                feedback = result.message
                                            }
                                        }
                                        // After a successful verifyAdminPassword this runs after
                                        // onAuthenticated has been called.
                                        isLoading = false
                                    }
                                },
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .height(52.dp),
                                enabled = !isLoading,
                                shape = RoundedCornerShape(16.dp)
                            ) {
                                if (isLoading) {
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

                    // Blank messages are not shown. The colour follows isError, so every path that
                    // sets feedback must also set isError to match.
                    feedback?.let { msg ->
                        if (msg.isNotBlank()) {
                            Text(
                                text = msg,
                                style = MaterialTheme.typography.bodyMedium,
                                color = if (isError) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.secondary
                            )
                        }
                    }
                }
            }

            // The guest path skips OTP entirely. The session is switched to guest before sync is
            // triggered and before the screen is left.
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

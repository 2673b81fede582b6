/*
 * Renders a chat screen where the learner writes messages and gets coaching replies from Fono,
 * under a practice scenario picked from a row of chips. The screen owns its state: a list of chat
 * bubbles that starts with one greeting, the selected scenario key, the text being typed and an
 * isSending flag. A send adds the user's bubble, clears the field and raises isSending, then a
 * coroutine either adds a canned reply or hands the history, message list, scenario and flag to
 * sendFonoTurn. While isSending is raised the mascot, the subtitle and the send button all show
 * the waiting state.
 */
package ir.galvaren.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.Send
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import ir.galvaren.app.core.theme.LocalPlayColors
import ir.galvaren.app.data.repository.GalvarenRepository
import ir.galvaren.app.ui.components.MascotMood
import ir.galvaren.app.ui.components.PlayMascotCanvas
import ir.galvaren.app.ui.components.PlayOutlined3DButton
import kotlinx.coroutines.launch

/**
 * Each pair maps a scenario key, which is what the scenario state holds, to the Persian label
 * shown on its chip; "free_chat" is also the starting selection.
 */
private val SCENARIOS = listOf(
    "free_chat" to "مکالمه آزاد",
    "job_interview" to "مصاحبه شغلی",
    "restaurant" to "رستوران و کافه",
    "ielts" to "تمرین آیلتس",
    "travel" to "سفر و فرودگاه",
    "business" to "جلسه کاری",
)

@Composable
fun FonoAiScreen(repository: GalvarenRepository) {
    val scope = rememberCoroutineScope()
    // The list is kept in Compose state so each add recomposes the LazyColumn; remember keeps it,
    // with the greeting bubble (id 1), across recompositions of this screen.
    val messages = remember {
        mutableStateListOf(
            ChatBubble(
                id = 1,
                isUser = false,
                text = "Hello! I'm Fono, your AI English coach. Write to me in English or Persian and I'll help you practice!",
                translationFa = "سلام! من فونو هستم، مربی هوش مصنوعی انگلیسی شما. به انگلیسی یا فارسی بنویسید تا با هم تمرین کنیم و جملاتتان را اصلاح کنم.",
            )
        )
    }
    // Passed to sendFonoTurn as the state holder rather than its current string.
    val scenario = remember { mutableStateOf("free_chat") }
    var input by remember { mutableStateOf("") }
    val isSending = remember { mutableStateOf(false) }
    val play = LocalPlayColors.current
    Column(Modifier.fillMaxSize(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        Row(
            Modifier
                .fillMaxWidth()
                .padding(horizontal = 14.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // The mascot switches to its thinking mood exactly while isSending is true.
            PlayMascotCanvas(if (isSending.value) MascotMood.THINKING else MascotMood.AI_COACH, Modifier.size(52.dp))
            Column(Modifier.weight(1f)) {
                Text("مربی هوشمند فونو", style = MaterialTheme.typography.titleMedium, color = MaterialTheme.colorScheme.onSurface)
                Text(
                    if (isSending.value) "در حال پاسخ‌گویی..." else "تمرین مکالمه و اصلاح گرامر زنده",
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
        Row(
            Modifier
                .fillMaxWidth()
                .horizontalScroll(rememberScrollState())
                .padding(horizontal = 12.dp, vertical = 4.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Tapping a chip only changes the selected key; messages already in the list are left
            // as they are.
            SCENARIOS.forEach { (key, title) ->
                PlayOutlined3DButton(
                    onClick = { scenario.value = key },
                    selected = scenario.value == key,
                    accent = play.purpleAccent,
                    height = 36.dp,
                    radius = 12.dp,
                ) {
                    Text(title, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.labelMedium)
                }
            }
        }
        // weight(1f) gives the message list all the height left between the two top rows and the
        // input row.
        LazyColumn(
            Modifier
                .weight(1f)
                .fillMaxWidth(),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // Keying by id lets Compose keep each bubble's item across additions, so every bubble
            // in the list needs a distinct id.
            items(messages, key = { it.id }) { ChatBubbleView(it) }
        }
        Row(
            Modifier
                .fillMaxWidth()
                .background(MaterialTheme.colorScheme.surface)
                .padding(horizontal = 12.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // The field grows to at most three lines; longer text scrolls inside it.
            OutlinedTextField(
                value = input,
                onValueChange = { input = it },
                modifier = Modifier.weight(1f),
                placeholder = { Text("پیام خود را بنویسید...") },
                maxLines = 3,
                shape = RoundedCornerShape(18.dp),
            )
            // Besides enabled = false, the check on isSending inside onClick also returns early,
            // so a second message is not sent while a reply is pending.
            IconButton(
                onClick = {
                    val text = input.trim()
                    if (text.isBlank() || isSending.value) return@IconButton
                    // The last six messages plus the new one are sent as conversation history
                    val history = messages.takeLast(6).map {
                        mapOf("role" to if (it.isUser) "user" else "assistant", "content" to it.text)
                    } + mapOf("role" to "user", "content" to text)
                    messages.add(ChatBubble(System.currentTimeMillis(), true, text))
                    input = ""
                    isSending.value = true
                    scope.launch {
                        // Any listed term found as a whole word gets a canned reply, and the
                        // repository is never called; a word that only contains one is sent.
                        val toxic = listOf("گه", "کیر", "کص", "جنده", "دیوثم", "عن", "عجر", "pus", "sik", "puşt")
                        // Lowercasing lets upper-case input match the lower-case entries, and the
                        // split breaks on every run of non-letters. For example, "Hi, you2"
                        // becomes ["hi", "you"]. Input that starts with punctuation yields an
                        // empty first element, which matches no entry.
                        val words = text.lowercase().split(Regex("[^\\p{L}]+"))
                        if (toxic.any { it in words }) {
                            messages.add(
                                ChatBubble(
                                    System.currentTimeMillis() + 1,
                                    false,
                                    "I understand your feelings. I'm here to help! Let's communicate in English. Try saying \"I feel frustrated because...\" and I'll help you. ❤️",
                                    "من درک می‌کنم. بیایید با انگلیسی صحبت کنیم: «I feel frustrated because...». درست می‌شود 💙"
                                )
                            )
                            // sendFonoTurn is not reached, so the flag must be reset by hand or
                            // the send button stays disabled.
                            isSending.value = false
                            return@launch
                        }
                        // The full message list and the flag are passed so sendFonoTurn can add
                        // Fono's reply and end the waiting state itself.
                        sendFonoTurn(repository, history, text, messages, scenario, isSending)
                    }
                },
                enabled = !isSending.value,
            ) {
                // While sending, a spinner replaces the send icon in the same button, which is
                // disabled at that time.
                if (isSending.value) {
                    CircularProgressIndicator(modifier = Modifier.size(22.dp), strokeWidth = 2.dp)
                } else {
                    Icon(Icons.AutoMirrored.Rounded.Send, contentDescription = "ارسال", tint = MaterialTheme.colorScheme.primary)
                }
            }
        }
    }
}

/**
 * One chat message. Fono's replies also show the Persian translation, the correction (the
 * sentence as sent, then fixed, with the reason), the praise and the tip, each only when present.
 */
@Composable
private fun ChatBubbleView(bubble: ChatBubble) {
    val play = LocalPlayColors.current
    // Start and End follow the layout direction, so the user's bubbles sit on the end side and
    // Fono's on the start side, which reverses in a right-to-left locale.
    Row(Modifier.fillMaxWidth(), horizontalArrangement = if (bubble.isUser) Arrangement.End else Arrangement.Start) {
        // Each bubble takes 85% of the row width, which leaves a gap on the opposite side. User
        // bubbles use the theme's selected background colour.
        Column(
            Modifier
                .fillMaxWidth(0.85f)
                .background(
                    if (bubble.isUser) play.selectedBg else MaterialTheme.colorScheme.surfaceVariant,
                    RoundedCornerShape(16.dp),
                )
                .padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            // The main text is always shown. Each optional line below it is shown only when its
            // field is not blank, so a user bubble normally shows just this text.
            Text(bubble.text, style = MaterialTheme.typography.bodyLarge, color = MaterialTheme.colorScheme.onSurface)
            if (bubble.translationFa.isNotBlank()) {
                Text(bubble.translationFa, style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
            // The whole correction block depends on correctionFixed alone. If correctionFixed has
            // text but correctionOriginal is blank, the ✗ line still appears with only its mark.
            if (bubble.correctionFixed.isNotBlank()) {
                Text("✗ ${bubble.correctionOriginal}", style = MaterialTheme.typography.bodyMedium, color = play.errorAction)
                Text("✓ ${bubble.correctionFixed}", style = MaterialTheme.typography.bodyMedium, color = play.primaryAction, fontWeight = FontWeight.Bold)
                // The explanation is nested in the correction block, so it never shows without a
                // fixed sentence.
                if (bubble.correctionExplanationFa.isNotBlank()) {
                    Text(bubble.correctionExplanationFa, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                }
            }
            if (bubble.praiseFa.isNotBlank()) {
                Text(bubble.praiseFa, style = MaterialTheme.typography.bodyMedium, color = play.primaryAction, fontWeight = FontWeight.Bold)
            }
            // The tip is drawn last, in the smaller label style and the purple accent used by the
            // scenario chips.
            if (bubble.tipFa.isNotBlank()) {
                Text(bubble.tipFa, style = MaterialTheme.typography.labelMedium, color = play.purpleAccent)
            }
        }
    }
}

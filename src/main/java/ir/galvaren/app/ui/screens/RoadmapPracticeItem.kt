/*
 * Shows a placeholder card for a CEFR level whose roadmap is not available yet, with a locked
 * mascot, two centered texts and a button that returns the learner to A1. The button writes both
 * the shared MutableState and the "selected_cefr" preference, so the screen recomposes at once and
 * the choice persists across restarts.
 */
package ir.galvaren.app.ui.screens

import android.content.SharedPreferences
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import ir.galvaren.app.core.theme.PlayExtendedColors
import ir.galvaren.app.ui.components.MascotMood
import ir.galvaren.app.ui.components.Play3DButton
import ir.galvaren.app.ui.components.PlayMascotCanvas
import ir.galvaren.app.ui.components.PlayTactileCard

@Composable
private fun LazyItemScope.RoadmapPracticeItem(
    play: PlayExtendedColors,
    selectedCefr: MutableState<String>,
    prefs: SharedPreferences,
) {
    PlayTactileCard(cornerRadius = 18.dp) {
            // Children are centered across the full card width with a fixed 12dp gap between the
            // mascot, texts and button.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(22.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // The LOCKED mood marks the level as unavailable.
                PlayMascotCanvas(mood = MascotMood.LOCKED, modifier = Modifier.size(88.dp))
                // Both texts read selectedCefr.value during composition, so they update whenever
                // another caller changes the level.
                Text(
                    "مسیر یادگیری سطح ${selectedCefr.value} (به‌زودی)",
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.Black,
                    color = MaterialTheme.colorScheme.onSurface,
                    textAlign = TextAlign.Center,
                )
                Text(
                    "درس‌های صوتی استاندارد سطح ${selectedCefr.value} با ساختار ترجمه چرخشی و واژگان هدف به‌زودی به فونتیکا اضافه می‌شوند.",
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    textAlign = TextAlign.Center,
                )
                // Setting the state first triggers recomposition right away; apply() then stores
                // the same value asynchronously without blocking the click. Code that loads
                // "selected_cefr" must use this exact key and literal.
                Play3DButton(
                    onClick = {
                        selectedCefr.value = "A1"
                        prefs.edit().putString("selected_cefr", "A1").apply()
                    },
                    modifier = Modifier.fillMaxWidth(),
                    color = play.primaryAction,
                    lip = play.primaryLip,
                ) {
                    Text("بازگشت به سطح A1")
                }
            }
    }
}

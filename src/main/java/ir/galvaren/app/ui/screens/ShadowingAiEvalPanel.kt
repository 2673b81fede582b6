/*
 * Draws a collapsible AI evaluation panel for one shadowing segment, where the user types what
 * they said and starts an evaluation. The caller owns every MutableState passed in. The header row
 * flips showAiEval through ToggleAiEvalAction, and the text field and button appear only while
 * that flag is true. Edits go into spokenTextForEval, and the button hands the scope, repository,
 * segment, evalResult and statusMsg to EvaluateShadowingAction. This panel never reads evalResult
 * or statusMsg itself.
 */
package ir.galvaren.app.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.AutoAwesome
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import ir.galvaren.app.core.theme.PlayExtendedColors
import ir.galvaren.app.data.repository.GalvarenRepository
import ir.galvaren.app.data.repository.ShadowingEvaluation
import ir.galvaren.app.ui.components.Play3DButton

import kotlinx.coroutines.CoroutineScope

/**
 * The operator invoke lets an instance be called like a composable function. It takes state
 * holders rather than plain values so that reads inside invoke track later changes.
 */
internal class ShadowingAiEvalPanel(
    private val colors: PlayExtendedColors,
    private val showAiEval: MutableState<Boolean>,
    private val spokenTextForEval: MutableState<String>,
    private val segment: TimedSegment,
    private val scope: CoroutineScope,
    private val repository: GalvarenRepository,
    private val evalResult: MutableState<ShadowingEvaluation?>,
    private val statusMsg: MutableState<String>,
) {
    /**
     * Reading showAiEval.value and spokenTextForEval.value during composition makes Compose run
     * this again whenever either changes.
     */
    @Composable
    operator fun invoke() {
        Column(
            modifier = Modifier.padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // Toggle Header
            val onToggle = remember { ToggleAiEvalAction(showAiEval) }
            // The whole header row is clickable, not only the arrow. The toggle action is
            // remembered without keys, so it keeps the first showAiEval holder even if a different
            // holder is passed later.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable(onClick = onToggle),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(6.dp)
                ) {
                    Icon(
                        imageVector = Icons.Rounded.AutoAwesome,
                        contentDescription = null,
                        modifier = Modifier.size(18.dp),
                        tint = colors.purpleAccent
                    )
                    Text(
                        text = "ارزیابی هوشمند تلفظ و روانی (AI)",
                        style = MaterialTheme.typography.labelLarge,
                        color = colors.purpleAccent,
                        fontWeight = FontWeight.Bold
                    )
                }
                // The arrow points up while the panel is open and down while it is closed.
                Text(
                    text = if (showAiEval.value) "▲" else "▼",
                    color = colors.purpleAccent,
                    style = MaterialTheme.typography.labelMedium
                )
            }

            if (showAiEval.value) {
                val spoken = spokenTextForEval.value
                // This remember sits inside the if, so the action is dropped when the panel
                // collapses and rebuilt when it reopens. The typed text survives because it lives
                // in spokenTextForEval.
                val onSpokenChange = remember { SpokenTextUpdateAction(spokenTextForEval) }
                val modifier = Modifier.fillMaxWidth()
                val shape = RoundedCornerShape(12.dp)
                // The placeholder shows the segment's own text only while the field is empty, so
                // the user sees the target sentence.
                OutlinedTextField(
                    value = spoken,
                    onValueChange = onSpokenChange,
                    modifier = modifier,
                    label = SpokenTextFieldLabel,
                    placeholder = { Text(text = segment.text) },
                    shape = shape
                )
                // Unlike the remembered actions, this action is built again on every
                // recomposition, so it always captures the current segment and state holders.
                Play3DButton(
                    onClick = EvaluateShadowingAction(
                        scope = scope,
                        spokenTextForEval = spokenTextForEval,
                        activeSeg = segment,
                        repository = repository,
                        evalResult = evalResult,
                        statusMsg = statusMsg
                    ),
                    modifier = Modifier.fillMaxWidth(),
                    color = colors.purpleAccent,
                    lip = colors.purpleLip,
                    height = 44.dp,
                    content = StartAiEvalButtonContent
                )
            }
        }
    }
}

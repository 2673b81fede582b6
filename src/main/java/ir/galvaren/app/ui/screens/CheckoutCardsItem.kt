package ir.galvaren.app.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import ir.galvaren.app.core.theme.PlayExtendedColors
import ir.galvaren.app.data.repository.GalvarenRepository
import ir.galvaren.app.data.repository.UserBankCardDto
import ir.galvaren.app.ui.components.FarsifyPillBadge
import ir.galvaren.app.ui.components.PlayOutlined3DButton
import ir.galvaren.app.ui.components.PlayTactileCard
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Renders the source-card section of a lazy list. Every value it shows or edits lives in
 * caller-owned state, so it outlasts this item's recomposition.
 */
private class CheckoutCardsItem(
    private val play: PlayExtendedColors,
    private val userCards: MutableState<List<UserBankCardDto>>,
    private val showAddCard: MutableState<Boolean>,
    private val newCardNumber: MutableState<String>,
    private val newHolderName: MutableState<String>,
    private val scope: CoroutineScope,
    private val repository: GalvarenRepository,
    private val cardFeedback: MutableState<String?>,
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        PlayTactileCard(cornerRadius = 18.dp) {
            Column(modifier = Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        text = "کارت‌های مبدا ثبت‌شده شما (${userCards.value.size})",
                        style = MaterialTheme.typography.labelLarge,
                        fontWeight = FontWeight.Bold,
                    )
                    FarsifyPillBadge(
                        text = if (showAddCard.value) "بستن" else "+ افزودن کارت",
                        color = play.secondaryAction,
                        modifier = Modifier.clickable(onClick = remember { combinedClickable(showAddCard) }),
                    )
                }
                // An empty list renders no rows, and the header shows a count of 0.
                userCards.value.forEach { ucard ->
                    Text("• ${ucard.maskedCard} (${ucard.bankName})", style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                }

                // Field text stays in newCardNumber and newHolderName while hidden, so reopening
                // shows the earlier input.
                if (showAddCard.value) {
                    OutlinedTextField(
                        value = newCardNumber.value,
                        onValueChange = remember { combinedOnValueChange(newCardNumber) },
                        label = combinedLabel8(),
                        modifier = Modifier.fillMaxWidth(),
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    )
                    OutlinedTextField(
                        value = newHolderName.value,
                        onValueChange = remember { combinedOnValueChange9(newHolderName) },
                        label = combinedLabel9(),
                        modifier = Modifier.fillMaxWidth(),
                    )
                    PlayOutlined3DButton(
                        onClick = {
                            scope.launch {
                                // The suspend call runs in scope, outside composition, so
                                // recomposing this item does not cancel it.
                                submitNewCard(repository, newCardNumber, newHolderName, cardFeedback, showAddCard, userCards)
                            }
                        },
                        modifier = Modifier.fillMaxWidth(),
                        accent = play.secondaryAction,
                        height = 42.dp,
                    ) { Text(combinedLabel10()) }
                }

                // A null value hides the message line.
                cardFeedback.value?.let { feedback ->
                    Text(text = feedback, style = MaterialTheme.typography.labelMedium, color = play.secondaryAction)
                }
            }
        }
    }
}

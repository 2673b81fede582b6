package ir.galvaren.app.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ContentCopy
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import ir.galvaren.app.core.theme.PlayExtendedColors
import ir.galvaren.app.data.repository.BankingDestinationDto
import ir.galvaren.app.ui.components.PlayTactileCard

/**
 * Lazy-list item showing the amount to transfer and the destination card. Tapping either block
 * passes its value to onCopy.
 */
internal class NativeCheckoutViewItem(
    private val play: PlayExtendedColors,
    private val onCopy: (String, String) -> Unit,
    private val payableAmount: MutableLongState,
    private val destInfo: MutableState<BankingDestinationDto>,
) : @Composable LazyItemScope.() -> Unit {
    @Composable
    override fun invoke(itemScope: LazyItemScope) {
        PlayTactileCard(Modifier, 18.dp, true) {
            Column(
                modifier = Modifier.padding(14.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    "۱. مبلغ دقیق قابل واریز (برای شناسایی آنی):",
                    style = MaterialTheme.typography.labelLarge,
                    fontWeight = FontWeight.Bold,
                )
                // The whole row is the tap target. The cached click lambda is keyed only on
                // onCopy, but it still copies the current amount because it reads payableAmount
                // when clicked, not when remembered. The first argument tags which field was
                // copied.
                Surface(
                    modifier =
                        Modifier
                            .fillMaxWidth()
                            .clickable(
                                onClick =
                                    remember(onCopy) {
                                        { onCopy("amount", payableAmount.longValue.toString() + " تومان") }
                                    },
                            ),
                    shape = RoundedCornerShape(12.dp),
                    color = play.primaryAction.copy(alpha = 0.14f),
                    border = BorderStroke(1.5.dp, play.primaryAction),
                ) {
                    Row(
                        modifier = Modifier.padding(12.dp).fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // This is the same string as the copied payload, so pasted text matches
                        // what is shown. The number has no digit grouping, so 1250000 is shown as
                        // 1250000.
                        Text(
                            payableAmount.longValue.toString() + " تومان",
                            style = MaterialTheme.typography.bodyLarge,
                            fontWeight = FontWeight.ExtraBold,
                            color = play.primaryAction,
                        )
                        Icon(
                            Icons.Outlined.ContentCopy,
                            "کپی مبلغ",
                            tint = play.primaryAction,
                            modifier = Modifier.size(20.dp),
                        )
                    }
                }

                Text(
                    "۲. واریز به کارت مقصد:",
                    style = MaterialTheme.typography.labelLarge,
                    fontWeight = FontWeight.Bold,
                )
                // Only the card number is copied, under the "card" tag. destInfo.value is read on
                // click, so a replaced destination is what gets copied.
                Surface(
                    modifier =
                        Modifier
                            .fillMaxWidth()
                            .clickable(
                                onClick =
                                    remember(onCopy) {
                                        { onCopy("card", destInfo.value.cardNumber) }
                                    },
                            ),
                    shape = RoundedCornerShape(12.dp),
                    color = MaterialTheme.colorScheme.surfaceVariant,
                    border = BorderStroke(1.dp, play.cardBorder),
                ) {
                    Column(modifier = Modifier.padding(12.dp).fillMaxWidth()) {
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            // The card number is shown exactly as stored in the DTO, without
                            // splitting into blocks, matching the copied text.
                            Text(
                                destInfo.value.cardNumber,
                                style = MaterialTheme.typography.bodyLarge,
                                fontWeight = FontWeight.ExtraBold,
                                color = MaterialTheme.colorScheme.onSurface,
                            )
                            Icon(
                                Icons.Outlined.ContentCopy,
                                "کپی شماره کارت",
                                tint = MaterialTheme.colorScheme.onSurfaceVariant,
                                modifier = Modifier.size(20.dp),
                            )
                        }
                        Spacer(Modifier.size(4.dp))
                        // The bank and holder lines sit inside the same tappable surface, so
                        // tapping them also copies the card number.
                        Text(
                            "بانک: ${destInfo.value.bankName}",
                            style = MaterialTheme.typography.labelSmall,
                            color = play.primaryAction,
                            fontWeight = FontWeight.SemiBold,
                        )
                        Text(
                            "به نام: ${destInfo.value.holderName}",
                            style = MaterialTheme.typography.labelSmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    }
                }
            }
        }
    }
}

package ir.galvaren.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Upload
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

@Composable
fun RowScope.ReceiptButtonLabel(isUploadingReceipt: MutableState<Boolean>) {
    // The icon has no content description because the text beside it names the action.
    Icon(Icons.Rounded.Upload, null, Modifier.size(18.dp))
    // Reading the flag here makes the label recompose whenever an upload starts or ends.
    Text(
        if (isUploadingReceipt.value) "در حال ارسال..." else "ثبت و ارسال رسید",
        fontWeight = FontWeight.Black
    )
}

/*
 * Holds fixed composable lambdas as fields of one object, so each lambda instance is created once
 * and captures no state. Three fields draw the same 18 dp lock icon and bold-black label,
 * differing only in receiver scope. The other two supply a bold lazy-list heading and a spacer.
 */
package ir.galvaren.app.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Lock
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.foundation.layout.Spacer
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

internal object `ComposableSingletons$RoadmapScreenKt` {

    /**
     * The RowScope receiver means this runs inside a Row, which places the icon and text side by
     * side.
     */
    internal val `lambda-1`: @Composable RowScope.() -> Unit = {
        Icon(imageVector = Icons.Rounded.Lock, contentDescription = null, modifier = Modifier.size(size = 18.dp))
        Text(text = "نیازمند اشتراک پایه یا پرو", fontWeight = FontWeight.Black)
    }

    /**
     * Same body as lambda-1, but the ColumnScope receiver means the icon and text are stacked
     * vertically.
     */
    internal val `lambda-2`: @Composable ColumnScope.() -> Unit = {
        Icon(imageVector = Icons.Rounded.Lock, contentDescription = null, modifier = Modifier.size(size = 18.dp))
        Text(text = "نیازمند اشتراک پایه یا پرو", fontWeight = FontWeight.Black)
    }

    internal val `lambda-3`: @Composable LazyItemScope.() -> Unit = {
        Text(text = "تازه ترین پیام های مسیر یادگیری", fontWeight = FontWeight.Bold)
    }

    /**
     * Adds a 24 dp vertical gap as a lazy-list item.
     */
    internal val `lambda-4`: @Composable LazyItemScope.() -> Unit = {
        Spacer(modifier = Modifier.height(height = 24.dp))
    }

    /**
     * Same content and RowScope receiver as lambda-1, kept as a separate field.
     */
    internal val `lambda-5`: @Composable RowScope.() -> Unit = {
        Icon(imageVector = Icons.Rounded.Lock, contentDescription = null, modifier = Modifier.size(size = 18.dp))
        Text(text = "نیازمند اشتراک پایه یا پرو", fontWeight = FontWeight.Black)
    }
}

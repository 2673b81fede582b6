/*
 * Fills a caller-supplied row, such as a button, with an icon and label that switch between logout
 * and phone login depending on whether the session is logged in. Click handling stays with the
 * caller.
 */
package ir.galvaren.app.ui.navigation

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.Logout
import androidx.compose.material.icons.rounded.Person
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import ir.galvaren.app.core.auth.UserSession

@Composable
internal fun RowScope.GalvarenNavHostLoginButtonContent(session: State<UserSession>) {
    // The icon has no content description, so the Text beside it is the only spoken label for the
    // action.
    Icon(
        if (session.value.isLoggedIn) Icons.AutoMirrored.Rounded.Logout else Icons.Rounded.Person,
        contentDescription = null,
        modifier = Modifier.size(20.dp)
    )
    Text(
        if (session.value.isLoggedIn) "خروج از حساب کاربری" else "ورود با شماره موبایل",
        fontWeight = FontWeight.Black
    )
}

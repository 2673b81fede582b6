/*
 * Composable icon for the rewind-five-seconds control, drawn with Material's rounded Replay5
 * glyph, a Persian content description and the theme's secondary-action tint.
 */
package ir.galvaren.app.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Replay5
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import ir.galvaren.app.core.theme.PlayExtendedColors

internal class Replay5Icon(
	private val play: PlayExtendedColors,
) {

	@Composable
	fun invoke() {
		Icon(
			imageVector = Icons.Rounded.Replay5,
			contentDescription = "۵ ثانیه قبل",
			tint = play.secondaryAction,
		)
	}
}

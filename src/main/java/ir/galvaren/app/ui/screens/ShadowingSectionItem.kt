/*
 * Renders a shadowing section as a rounded, bordered header card, plus a horizontal strip of at
 * most the first 25 catalog videos while showVideoCatalog is true. The header click runs
 * ShadowingVideoToggle on showVideoCatalog. Each video card's click runs ShadowingItemClickAction
 * with its index, selectedIdx and the same flag. The card whose index equals selectedIdx is drawn
 * with the selected colours. All state comes in as hoisted MutableState from the caller, so
 * changes written by these actions recompose this section.
 */
package ir.galvaren.app.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import ir.galvaren.app.core.theme.PlayExtendedColors
import ir.galvaren.app.data.repository.SuggestedShadowingVideo

internal class ShadowingSectionItem(
	private val play: PlayExtendedColors,
	private val showVideoCatalog: MutableState<Boolean>,
	private val catalog: List<SuggestedShadowingVideo>,
	private val isLoadingCatalog: MutableState<Boolean>,
	private val selectedIdx: MutableIntState,
) {

	@Composable
	fun invoke(
		itemScope: LazyItemScope,
	) {
		Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
			// The header action is remembered once, so recomposition reuses one instance. clip
			// comes before clickable so the ripple stays inside the 14 dp rounded corners.
			Surface(
				modifier = Modifier
					.fillMaxWidth()
					.clip(RoundedCornerShape(14.dp))
					.clickable(
						onClick = remember { ShadowingVideoToggle(showVideoCatalog) },
					),
				shape = RoundedCornerShape(14.dp),
				color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.5f),
				border = BorderStroke(1.dp, play.cardBorder),
			) {
				VideoCatalogHeader(
					play = play,
					catalog = catalog,
					isLoadingCatalog = isLoadingCatalog,
					showVideoCatalog = showVideoCatalog,
				)
			}

			// Reading showVideoCatalog.value here subscribes this composable, so flipping the flag
			// recomposes it and shows or hides the strip.
			if (showVideoCatalog.value) {
				// Horizontally scrolling catalog of up to 25 suggested videos
				Row(
					modifier = Modifier
						.fillMaxWidth()
						.horizontalScroll(rememberScrollState()),
					horizontalArrangement = Arrangement.spacedBy(10.dp),
					verticalAlignment = Alignment.Top,
					content = {
						catalog.take(25).forEachIndexed { index, video ->
							val isSelected = index == selectedIdx.intValue
							// Selection is positional: with selectedIdx at 2, only the third card
							// gets selectedBg and a selectedBorder, and every other card gets the
							// surface colour and cardBorder.
							Surface(
								modifier = Modifier
									.width(170.dp)
									.clip(RoundedCornerShape(14.dp))
									.clickable(
										onClick = remember(index) {
											// Keyed on index, so each card keeps its own action
											// across recompositions. The action holds the state
											// objects themselves, so it works on their current
											// values.
											ShadowingItemClickAction(
												index = index,
												selectedIdx = selectedIdx,
												showVideoCatalog = showVideoCatalog,
											)
										},
									),
								shape = RoundedCornerShape(14.dp),
								color = if (isSelected) play.selectedBg else MaterialTheme.colorScheme.surface,
								border = BorderStroke(
									2.dp,
									if (isSelected) play.selectedBorder else play.cardBorder,
								),
							) {
								ShadowingVideoItemContent(video = video, play = play)
							}
						}
					},
				)
			}
		}
	}
}

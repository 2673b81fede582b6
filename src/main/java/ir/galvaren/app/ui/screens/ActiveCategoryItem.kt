/*
 * Draws one lazy-list item stating that the active category has no lessons yet. It shows a
 * thinking mascot, a title naming activeCategory.title, a short note that content is coming, and a
 * back button. The button does only one thing: it writes null into the selectedCategoryState it
 * was given, so anything that reads that state sees no category selected. The item reads no lesson
 * data, so the caller decides when this message applies.
 */
package ir.galvaren.app.ui.screens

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
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import ir.galvaren.app.core.theme.PlayExtendedColors
import ir.galvaren.app.ui.components.FarsifyStudioCard
import ir.galvaren.app.ui.components.MascotMood
import ir.galvaren.app.ui.components.PlayMascotCanvas
import ir.galvaren.app.ui.components.PlayOutlined3DButton

/**
 * Holds only the category to name, the theme colors and the selection state that it clears.
 */
private class ActiveCategoryItem(
    private val activeCategory: LessonCategoryHub,
    private val play: PlayExtendedColors,
    private val selectedCategoryState: MutableState<LessonCategoryHub?>,
) : @Composable LazyItemScope.() -> Unit {
    @Composable
    override fun invoke(
        itemScope: LazyItemScope,
    ) {
        FarsifyStudioCard(cornerRadius = 18.dp) {
                Column(
                        modifier = Modifier.fillMaxWidth().padding(24.dp),
                        verticalArrangement = Arrangement.spacedBy(10.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    PlayMascotCanvas(mood = MascotMood.THINKING, modifier = Modifier.size(88.dp))
                    // The category title is placed between guillemets inside the sentence.
                    Text(
                            "هنوز درسی در بخش «${activeCategory.title}» ثبت نشده است",
                            color = MaterialTheme.colorScheme.onSurface,
                            style = MaterialTheme.typography.titleMedium,
                    )
                    Text(
                            "محتوای این بخش به‌زودی اضافه خواهد شد.",
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodyMedium,
                    )
                    PlayOutlined3DButton(
                            onClick = remember { { selectedCategoryState.value = null } },
                            accent = play.secondaryAction,
                            height = 42.dp,
                    ) { Text("بازگشت به همهٔ بخش‌ها") }
                }
            }
    }
}

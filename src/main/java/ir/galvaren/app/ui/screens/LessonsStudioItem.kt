/*
 * Shows an empty-state card for a category with no lessons yet. The card holds a thinking mascot,
 * a heading naming activeCategory.title, a secondary note and a back button. Pressing the button
 * writes null to selectedCategory, clearing the selection the caller passed in. Nothing else in
 * this item changes state.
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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import ir.galvaren.app.core.theme.PlayExtendedColors
import ir.galvaren.app.ui.components.FarsifyStudioCard
import ir.galvaren.app.ui.components.MascotMood
import ir.galvaren.app.ui.components.PlayMascotCanvas
import ir.galvaren.app.ui.components.PlayOutlined3DButton

internal class LessonsStudioItem(
    private val activeCategory: LessonCategoryHub,
    private val play: PlayExtendedColors,
    private val selectedCategory: MutableState<LessonCategoryHub?>,
) {
    @Composable
    fun LazyItemScope.Content() {
        // The 18.dp corner radius matches the category cards built in LessonCategoryItem.
        FarsifyStudioCard(cornerRadius = 18.dp) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(24.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                PlayMascotCanvas(
                    mood = MascotMood.THINKING,
                    modifier = Modifier.size(88.dp),
                )
                // The heading interpolates activeCategory.title into fixed text, so it always
                // names whichever hub the caller supplied.
                Text(
                    text = "هنوز درسی در بخش «${activeCategory.title}» ثبت نشده است",
                    color = MaterialTheme.colorScheme.onSurface,
                    style = MaterialTheme.typography.titleMedium,
                )
                // onSurfaceVariant marks this line as secondary to the heading above it.
                Text(
                    text = "محتوای این بخش به‌زودی اضافه خواهد شد.",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyMedium,
                )
                // Writing null rather than another hub clears the category selection instead of
                // switching to a different category.
                PlayOutlined3DButton(onClick = { selectedCategory.value = null }, accent = play.secondaryAction, height = 42.dp) {
                    Text(text = "بازگشت")
                }
            }
        }
    }
}

/*
 * Draws a horizontally scrollable row of three filter chips above a search field, all wired to
 * state owned by the caller. Neither the chips nor the field keep state of their own:
 * selectedTabState and searchWordState are read and written through property delegates, so a tap
 * or keystroke updates the caller's state and causes recomposition. Each chip label shows the size
 * of its word list, and the due list is read through its State object.
 */
package ir.galvaren.app.ui.screens

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import ir.galvaren.app.data.local.UserWordEntity

// Header of the Leitner list: tab chips for the three word groups and the search field.
@Composable
internal fun LazyItemScope.LeitnerHeaderItem(
    selectedTabState: MutableIntState,
    dueWords: State<List<UserWordEntity>>,
    learningWords: List<UserWordEntity>,
    knownWords: List<UserWordEntity>,
    searchWordState: MutableState<String>
) {
    // Because this delegates to the MutableIntState, assigning selectedTab writes back to the
    // caller's state, not to a local copy.
    var selectedTab by selectedTabState
    var searchWord by searchWordState
    androidx.compose.foundation.layout.Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        androidx.compose.foundation.layout.Row(
            modifier = Modifier
                .fillMaxWidth()
                .horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // Tabs are numbered 0, 1 and 2, and each chip is selected only when the shared index
            // equals its own number, so for those values exactly one chip is highlighted; for
            // example, index 1 highlights the learning chip.
            FilterChip(
                selected = selectedTab == 0,
                onClick = { selectedTab = 0 },
                label = {
                    val dueCount = dueWords.value.size
                    Text("برای تکرار (" + dueCount + ")")
                }
            )
            FilterChip(
                selected = selectedTab == 1,
                onClick = { selectedTab = 1 },
                label = { Text("در حال یادگیری (" + learningWords.size + ")") }
            )
            FilterChip(
                selected = selectedTab == 2,
                onClick = { selectedTab = 2 },
                label = { Text("بلدشده\u200cها (" + knownWords.size + ")") }
            )
        }
        // Each edit replaces searchWord with the full new text, so whatever the caller puts in its
        // state, including an empty string, is what the field shows.
        OutlinedTextField(
            value = searchWord,
            onValueChange = { searchWord = it },
            modifier = Modifier.fillMaxWidth(),
            placeholder = { Text("جستجو") },
            leadingIcon = { Icon(Icons.Default.Search, contentDescription = null) },
            singleLine = true,
            shape = androidx.compose.foundation.shape.RoundedCornerShape(14.dp)
        )
    }
}

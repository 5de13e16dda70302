/*
 * Shows a list of model IDs that can be searched, plus an optional panel for entering a custom ID,
 * and hands the chosen ID to the view model's setModel before popping the back stack. The current
 * selection comes from the view model's selectedModel flow. The search text, the custom text and
 * whether the panel is open are local state remembered in the composable. Each list row is drawn
 * by ModelItem, which gets the row's ID, whether it matches the current selection, and the
 * callback to run when it is chosen.
 */
package com.altevel.agent.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavHostController
import com.altevel.agent.viewmodel.ChatViewModel
import com.altevel.core.theme.terminalBackground
import com.altevel.core.theme.terminalGreen
import com.altevel.core.theme.terminalSurface
import com.altevel.core.theme.terminalText
import com.altevel.core.util.Constants

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ModelSelectionScreen(
    viewModel: ChatViewModel = hiltViewModel(),
    navController: NavHostController
) {
    // Collected as Compose state, so when the view model changes the value, the rows recompose and
    // the radio buttons follow it.
    val selectedModel by viewModel.selectedModel.collectAsState()
    // Plain remember keeps these three values across recompositions but not across configuration
    // changes such as rotation, because they are not saved with rememberSaveable.
    var customModel by remember { mutableStateOf("") }
    var showAddCustom by remember { mutableStateOf(false) }
    var searchQuery by remember { mutableStateOf("") }

    val models = Constants.PRELOADED_MODELS
    // A blank query, including one of only spaces, shows the full list. Otherwise the match is a
    // case-insensitive substring, so "FREE" matches an ID ending in ":free".
    val filtered = if (searchQuery.isBlank()) models
    else models.filter { it.contains(searchQuery, ignoreCase = true) }

    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Text("> Select Model", color = terminalGreen,
                        fontFamily = FontFamily.Monospace, fontWeight = FontWeight.Bold)
                },
                navigationIcon = {
                    IconButton(onClick = { navController.popBackStack() }) {
                        // The arrow only pops the back stack and leaves the selected model
                        // unchanged.
                        Icon(Icons.Default.ArrowBack, "Back", tint = terminalGreen)
                    }
                },
                actions = {
                    IconButton(onClick = { showAddCustom = !showAddCustom }) {
                        // One button both opens and closes the custom panel, and its icon shows
                        // which of the two a tap will do: Add while the panel is closed, Close
                        // while it is open.
                        Icon(
                            if (showAddCustom) Icons.Default.Close else Icons.Default.Add,
                            contentDescription = null,
                            tint = terminalGreen
                        )
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = terminalBackground)
            )
        }
    ) { padding ->
        Column(modifier = Modifier.fillMaxSize().background(terminalBackground).padding(padding)) {
            // Search
            OutlinedTextField(
                value = searchQuery,
                onValueChange = { searchQuery = it },
                modifier = Modifier.fillMaxWidth().padding(12.dp),
                placeholder = { Text("Search models..." ) },
                leadingIcon = { Icon(Icons.Default.Search, null, tint = terminalGreen) },
                singleLine = true,
                colors = OutlinedTextFieldDefaults.colors(
                    focusedContainerColor = terminalSurface,
                    unfocusedContainerColor = terminalSurface
                )
            )

            // Model list: it takes the remaining height, so the custom panel below keeps its place
            LazyColumn(modifier = Modifier.weight(1f)) {
                // Each ID is its own key, so every entry in the list must be unique, because
                // LazyColumn rejects duplicate keys.
                items(filtered, key = { it }) { modelId ->
                    val isSelected = modelId == selectedModel
                    // Picking a row sets the model first and then leaves the screen, so the
                    // selection is applied even though this screen is gone after the pop.
                    ModelItem(
                        modelId = modelId,
                        isSelected = isSelected,
                        onSelect = {
                            viewModel.setModel(modelId)
                            navController.popBackStack()
                        }
                    )
                }
            }

            // Custom model input
            if (showAddCustom) {
                // The panel sits below the weighted list, so opening it shrinks the list instead
                // of pushing the panel off the screen.
                Surface(
                    modifier = Modifier.fillMaxWidth().padding(12.dp),
                    shape = RoundedCornerShape(12.dp),
                    color = terminalSurface
                ) {
                    Column(modifier = Modifier.padding(16.dp)) {
                        Text("Custom Model ID", color = terminalGreen,
                            fontFamily = FontFamily.Monospace, fontSize = 13.sp)
                        OutlinedTextField(
                            value = customModel,
                            onValueChange = { customModel = it },
                            modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
                            placeholder = { Text("provider/model-name") },
                            singleLine = true,
                            colors = OutlinedTextFieldDefaults.colors(
                                focusedBorderColor = terminalGreen,
                                focusedContainerColor = terminalBackground,
                                unfocusedContainerColor = terminalBackground
                            )
                        )
                        Row(
                            modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
                            horizontalArrangement = Arrangement.End
                        ) {
                            // Cancel only hides the panel and does not clear customModel, so the
                            // typed text is still there if the panel is opened again.
                            TextButton(onClick = { showAddCustom = false }) {
                                Text("Cancel", color = Color.Gray)
                            }
                            // Blank input is blocked twice: by the enabled flag and again inside
                            // onClick. The ID is trimmed before it is stored, so "  a/b  " is
                            // saved as "a/b", while "   " leaves the button disabled.
                            TextButton(
                                onClick = {
                                    if (customModel.isNotBlank()) {
                                        viewModel.setModel(customModel.trim())
                                        navController.popBackStack()
                                    }
                                },
                                enabled = customModel.isNotBlank()
                            ) {
                                Text("Select", color = terminalGreen)
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Draws one selectable row. The whole row and its radio button both run the same onSelect
 * callback.
 */
@Composable
private fun ModelItem(
    modelId: String,
    isSelected: Boolean,
    onSelect: () -> Unit
) {
    // Keeps the text after the last slash, so "provider/model-name:free" shows as
    // "model-name:free". An ID with no slash is shown whole.
    val shortName = modelId.substringAfterLast("/")
    // The check matches ":free" anywhere in the ID, not only at the end.
    val isFree = modelId.contains(":free")

    // The modifier order matters here. The background is drawn before clickable and padding, so
    // the highlight and the touch area cover the full row, padding included.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(if (isSelected) terminalSurface else Color.Transparent)
            .clickable { onSelect() }
            .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Passing onSelect here as well means a tap on the radio button does the same thing as a
        // tap anywhere else on the row.
        RadioButton(selected = isSelected, onClick = onSelect)
        Spacer(Modifier.width(8.dp))
        // The weight lets the text column take the leftover width, which pushes the FREE badge to
        // the row's end edge.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = shortName,
                style = MaterialTheme.typography.bodyMedium
            )
            // The full ID is shown again in dimmed small text under the short name, because the
            // short name alone drops the provider part.
            Text(
                text = modelId,
                color = terminalText.copy(alpha = 0.5f),
                style = MaterialTheme.typography.labelSmall
            )
        }
        // The badge appears only for IDs that passed the ":free" check above. Otherwise the text
        // column fills the row.
        if (isFree) {
            Surface(
                shape = RoundedCornerShape(4.dp),
                color = terminalGreen.copy(alpha = 0.15f)
            ) {
                Text(
                    "FREE",
                    color = terminalGreen,
                    fontSize = 9.sp,
                    fontFamily = FontFamily.Monospace,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp)
                )
            }
        }
    }
}

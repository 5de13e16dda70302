/*
 * Lets the user edit stored provider keys and base URLs, with one card per provider, and writes
 * them through SettingsViewModel. ApiKeyScreen reads each stored value once into local Compose
 * state and passes that state, with save and remove callbacks, to ApiKeyCard. Edits stay local
 * until Save is pressed. Remove deletes the stored entry through the view model and then blanks
 * the field.
 */
package com.altevel.agent.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavHostController
import com.altevel.agent.viewmodel.SettingsViewModel
import com.altevel.core.theme.terminalBackground
import com.altevel.core.theme.terminalGreen
import com.altevel.core.theme.terminalSurface
import com.altevel.core.theme.terminalText

/**
 * The view model comes from Hilt by default, and the nav controller is used only to go back. Each
 * callback closes over the state variables below, so Save sends whatever text is in the field at
 * the moment of the click, without trimming or checking it here.
 */
@Composable
fun ApiKeyScreen(
    viewModel: SettingsViewModel = hiltViewModel(),
    navController: NavHostController
) {
    // remember has no key, so the stored value is read only on the first composition of this
    // screen, and later writes made elsewhere do not refresh the field. A null becomes an empty
    // string, which the cards treat as not configured.
    var openRouterKey by remember { mutableStateOf(viewModel.getApiKey("openrouter") ?: "") }
    var geminiKey by remember { mutableStateOf(viewModel.getApiKey("gemini") ?: "") }
    var ollamaUrl by remember { mutableStateOf(viewModel.getBaseUrl("ollama") ?: "") }
    var customUrl by remember { mutableStateOf(viewModel.getBaseUrl("custom") ?: "") }
    // This value is kept so the custom card can save and remove the key together with its base
    // URL.
    var customKey by remember { mutableStateOf(viewModel.getApiKey("custom") ?: "") }

    // The back arrow only pops the back stack, so unsaved edits are dropped on leaving. In the
    // column below, background comes before the inset padding, so the dark colour also fills the
    // area behind the insets. verticalScroll comes after the padding, so only the inset content
    // scrolls.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("API KEYS", fontSize = 14.sp, fontWeight = FontWeight.Bold, color = terminalGreen) },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = terminalBackground),
                navigationIcon = {
                    IconButton(onClick = { navController.popBackStack() }) {
                        Icon(Icons.Default.ArrowBack, contentDescription = "Back", tint = terminalText)
                    }
                }
            )
        }
    ) { paddingValues ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(terminalBackground)
                .padding(paddingValues)
                .verticalScroll(rememberScrollState())
        ) {
            // OpenRouter
            ApiKeyCard(
                title = "OpenRouter",
                description = "Required for free models. Get key at openrouter.ai",
                keyValue = openRouterKey,
                onKeyChange = { openRouterKey = it },
                onSave = { viewModel.saveApiKey("openrouter", openRouterKey) },
                onRemove = { viewModel.removeApiKey("openrouter"); openRouterKey = "" },
                hasKey = openRouterKey.isNotBlank()
            )

            // Gemini
            ApiKeyCard(
                title = "Google Gemini",
                description = "Get key at makersuite.google.com/app/apikey",
                keyValue = geminiKey,
                onKeyChange = { geminiKey = it },
                onSave = { viewModel.saveApiKey("gemini", geminiKey) },
                onRemove = { viewModel.removeApiKey("gemini"); geminiKey = "" },
                hasKey = geminiKey.isNotBlank()
            )

            // Ollama
            ApiKeyCard(
                title = "Ollama Localhost",
                description = "Your phone and PC must be on the same network. Example: http://192.168.1.5:11434",
                keyValue = ollamaUrl,
                onKeyChange = { ollamaUrl = it },
                onSave = { viewModel.saveBaseUrl("ollama", ollamaUrl) },
                onRemove = { viewModel.removeBaseUrl("ollama"); ollamaUrl = "" },
                hasKey = ollamaUrl.isNotBlank(),
                isUrl = true
            )

            // Custom
            ApiKeyCard(
                title = "Custom OpenAI-Compatible",
                description = "Any OpenAI-compatible endpoint",
                keyValue = customUrl,
                onKeyChange = { customUrl = it },
                onSave = {
                    viewModel.saveBaseUrl("custom", customUrl)
                    viewModel.saveApiKey("custom", customKey)
                },
                onRemove = { viewModel.removeBaseUrl("custom"); viewModel.removeApiKey("custom"); customUrl = ""; customKey = "" },
                hasKey = customUrl.isNotBlank(),
                isUrl = true
            )
        }
    }
}

/**
 * The card keeps no copy of the value. Each keystroke goes out through onKeyChange and comes back
 * as keyValue, so the caller's state is the single source. isUrl switches the label, turns off
 * masking and drops the visibility toggle.
 */
@Composable
private fun ApiKeyCard(
    title: String,
    description: String,
    keyValue: String,
    onKeyChange: (String) -> Unit,
    onSave: () -> Unit,
    onRemove: () -> Unit,
    hasKey: Boolean,
    isUrl: Boolean = false
) {
    // The reveal flag belongs to this card alone and starts hidden whenever the card enters
    // composition. It has no effect on URL cards, because they are never masked.
    var showKey by remember { mutableStateOf(false) }

    // Surface applies its modifier before its own shape and colour, so the 12 dp padding acts as
    // an outer margin between cards.
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .padding(12.dp),
        shape = RoundedCornerShape(12.dp),
        color = terminalSurface
    ) {
        Column(modifier = Modifier.padding(16.dp)) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(title, color = terminalGreen, style = MaterialTheme.typography.titleMedium)
                // hasKey reflects the caller's current text, not what is stored. Typing any
                // non-blank value shows this check before Save is pressed, and clearing the field
                // hides it even though the stored entry remains.
                if (hasKey) {
                    Icon(
                        Icons.Default.CheckCircle,
                        contentDescription = "Configured",
                        tint = terminalGreen
                    )
                }
            }
            Spacer(Modifier.height(4.dp))
            Text(description, color = terminalText.copy(alpha = 0.6f), style = MaterialTheme.typography.bodySmall)
            Spacer(Modifier.height(12.dp))

            // URLs are always shown in plain text; keys are masked unless toggled
            val visualTransformation = if (showKey || isUrl) VisualTransformation.None else PasswordVisualTransformation()
            val label = if (isUrl) "URL" else "API Key"
            // The slot lambda is always passed, but for URL cards it emits nothing. For key cards
            // the button flips showKey, which recomposes the field with the other transformation
            // and swaps the eye icon.
            val trailingIcon: @Composable () -> Unit = {
                if (!isUrl) {
                    IconButton(onClick = { showKey = !showKey }) {
                        Icon(
                            if (showKey) Icons.Default.VisibilityOff else Icons.Default.Visibility,
                            contentDescription = "Toggle visibility",
                            tint = terminalGreen
                        )
                    }
                }
            }

            // singleLine keeps the value on one horizontally scrolling line, which suits long keys
            // and URLs.
            OutlinedTextField(
                value = keyValue,
                onValueChange = onKeyChange,
                label = { Text(label) },
                modifier = Modifier.fillMaxWidth(),
                singleLine = true,
                visualTransformation = visualTransformation,
                trailingIcon = trailingIcon,
                colors = OutlinedTextFieldDefaults.colors(
                    focusedContainerColor = terminalBackground,
                    unfocusedContainerColor = terminalBackground
                )
            )
            Spacer(Modifier.height(8.dp))
            // Both buttons take weight 1f, so they split the space left after the 8 dp spacer
            // equally. With a 300 dp content width, each button gets (300 − 8) / 2 = 146 dp.
            Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                Button(
                    onClick = onSave,
                    modifier = Modifier.weight(1f)
                ) {
                    Text("Save")
                }
                Spacer(Modifier.width(8.dp))
                // Remove is disabled while the field text is blank. Once enabled, it calls
                // onRemove, which in ApiKeyScreen deletes the stored entry and then clears the
                // text.
                OutlinedButton(
                    onClick = onRemove,
                    modifier = Modifier.weight(1f),
                    enabled = hasKey
                ) {
                    Text("Remove")
                }
            }
        }
    }
}

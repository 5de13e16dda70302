/*
 * Main settings page. It starts with links to the other settings screens, then edits provider,
 * theme, display switches and generation sliders, and offers a button to clear settings data.
 * Every control reads a flow through collectAsState and writes back through a setter, so what is
 * shown follows the stored values. Sliders are the exception: they hold a local draft while
 * dragging. Provider changes go to the chat view model and all other settings to
 * SettingsViewModel. Private helpers at the end build section headers, switch rows and sliders.
 */
package com.altevel.agent.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Folder
import androidx.compose.material.icons.filled.Key
import androidx.compose.material.icons.filled.Memory
import androidx.compose.material.icons.filled.Psychology
import androidx.compose.material.icons.filled.SmartToy
import androidx.compose.material.icons.filled.Terminal
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.RadioButtonDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavHostController
import com.altevel.agent.navigation.Screen
import com.altevel.agent.viewmodel.ChatViewModel
import com.altevel.agent.viewmodel.SettingsViewModel
import com.altevel.core.theme.AppTheme
import com.altevel.core.theme.terminalBackground
import com.altevel.core.theme.terminalBorder
import com.altevel.core.theme.terminalGreen
import com.altevel.core.theme.terminalOrange
import com.altevel.core.theme.terminalText
import java.util.Locale
import kotlin.math.roundToInt

// Provider ids as the chat view model knows them, paired with the label shown on each row.
private val providers = listOf(
    "openrouter" to "OpenRouter",
    "gemini" to "Google Gemini",
    "ollama" to "Ollama",
    "custom" to "Custom OpenAI-Compatible"
)

/**
 * The order here is the left-to-right order of the shared theme row.
 */
private val themeChoices = listOf(
    AppTheme.SYSTEM to "System",
    AppTheme.LIGHT to "Light",
    AppTheme.DARK to "Dark"
)

/**
 * The chat view model defaults to the one owned by the Chat back-stack entry, so the provider
 * picked here is the one the chat screen uses. That entry must be on the back stack.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SettingsScreen(
    navController: NavHostController,
    viewModel: SettingsViewModel = hiltViewModel(),
    chatViewModel: ChatViewModel = hiltViewModel(navController.getBackStackEntry(Screen.Chat.route))
) {
    // Provider comes from the chat view model and everything else from SettingsViewModel. Each
    // collected value recomposes the page when its flow emits.
    val selectedProvider by chatViewModel.selectedProvider.collectAsState()
    val theme by viewModel.theme.collectAsState()
    val amoledMode by viewModel.amoledMode.collectAsState()
    val dynamicColor by viewModel.dynamicColor.collectAsState()
    val biometricLock by viewModel.biometricLock.collectAsState()
    val fontSize by viewModel.fontSize.collectAsState()
    val temperature by viewModel.temperature.collectAsState()
    val maxTokens by viewModel.maxTokens.collectAsState()
    val streamingSpeed by viewModel.streamingSpeed.collectAsState()

    Scaffold(
        topBar = {
            ScreenTopBar("Settings", onBack = { navController.popBackStack() })
        }
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(terminalBackground)
                .padding(padding)
                .verticalScroll(rememberScrollState())
        ) {
            // Each link pushes its route, so Back on that screen returns here.
            SettingsItem("API Keys", Icons.Default.Key) { navController.navigate(Screen.ApiKeys.route) }
            SettingsItem("Model Selection", Icons.Default.SmartToy) { navController.navigate(Screen.ModelSelection.route) }
            SettingsItem("Memory", Icons.Default.Memory) { navController.navigate(Screen.Memory.route) }
            SettingsItem("Personalities", Icons.Default.Psychology) { navController.navigate(Screen.Personalities.route) }
            SettingsItem("File Manager", Icons.Default.Folder) { navController.navigate(Screen.FileManager.route) }
            SettingsItem("Terminal", Icons.Default.Terminal) { navController.navigate(Screen.Terminal.route) }

            HorizontalDivider(color = terminalBorder)

            // Provider: one radio row per provider. The whole row is the click target.
            SectionHeader("Provider")
            // Selection compares ids, so a stored provider id that is not in this list leaves
            // every row unselected.
            providers.forEach { (id, label) ->
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .selectable(
                            selected = selectedProvider == id,
                            onClick = { chatViewModel.setProvider(id) },
                            role = Role.RadioButton
                        )
                        .padding(horizontal = 16.dp, vertical = 4.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // onClick is null so taps reach only the row's selectable modifier, avoiding
                    // two handlers for one tap.
                    RadioButton(
                        selected = selectedProvider == id,
                        onClick = null,
                        colors = RadioButtonDefaults.colors(selectedColor = terminalGreen)
                    )
                    Spacer(Modifier.width(8.dp))
                    Text(label, color = terminalText, style = MaterialTheme.typography.bodyMedium)
                }
            }

            HorizontalDivider(color = terminalBorder)

            // Theme: the three choices share one row.
            SectionHeader("Theme")
            // The outer row supplies the 16dp side inset; the inner rows add only vertical
            // padding.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 4.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // weight(1f) gives each choice an equal third of the row, whatever its label
                // length.
                themeChoices.forEach { (choice, label) ->
                    Row(
                        modifier = Modifier
                            .weight(1f)
                            .selectable(
                                selected = theme == choice,
                                onClick = { viewModel.setTheme(choice) },
                                role = Role.RadioButton
                            )
                            .padding(vertical = 4.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // Like the provider rows, the button only shows state and the surrounding
                        // row takes the tap.
                        RadioButton(
                            selected = theme == choice,
                            onClick = null,
                            colors = RadioButtonDefaults.colors(selectedColor = terminalGreen)
                        )
                        Spacer(Modifier.width(4.dp))
                        Text(label, color = terminalText, style = MaterialTheme.typography.bodyMedium)
                    }
                }
            }

            // Each toggle writes straight to the view model; the switch redraws from the collected
            // flow, not from local state.
            SwitchSetting("AMOLED Mode", amoledMode) { viewModel.setAmoled(it) }
            SwitchSetting("Dynamic Color", dynamicColor) { viewModel.setDynamicColor(it) }
            SwitchSetting("Biometric Lock", biometricLock) { viewModel.setBiometricLock(it) }

            HorizontalDivider(color = terminalBorder)

            // Steps count the stops strictly between the two ends: 12..24 by 1 has 11 of them,
            // 1..5 has 3. Temperature and Max Tokens move freely.
            SliderSetting(
                name = "Font Size",
                value = fontSize.toFloat(),
                valueRange = 12f..24f,
                steps = 11,
                format = { it.roundToInt().toString() },
                onSave = { viewModel.setFontSize(it.roundToInt()) }
            )
            // A continuous slider whose label rounds to one decimal with a US locale, so the
            // separator is a dot. The saved value is not rounded: a drag ending at 0.73 shows 0.7
            // but stores 0.73.
            SliderSetting(
                name = "Temperature",
                value = temperature,
                valueRange = 0f..2f,
                steps = 0,
                format = { String.format(Locale.US, "%.1f", it) },
                onSave = { viewModel.setTemperature(it) }
            )
            // Moves freely, so the stored count is the rounded end position: a drag ending at
            // 1000.6 saves 1001.
            SliderSetting(
                name = "Max Tokens",
                value = maxTokens.toFloat(),
                valueRange = 256f..8192f,
                steps = 0,
                format = { it.roundToInt().toString() },
                onSave = { viewModel.setMaxTokens(it.roundToInt()) }
            )
            // The stops land on whole numbers; roundToInt still turns a float such as 2.9999 into
            // 3 before saving.
            SliderSetting(
                name = "Streaming Speed",
                value = streamingSpeed.toFloat(),
                valueRange = 1f..5f,
                steps = 3,
                format = { it.roundToInt().toString() },
                onSave = { viewModel.setStreamingSpeed(it.roundToInt()) }
            )

            // Calls clearAllData on the settings view model, which decides what gets cleared.
            Button(
                onClick = { viewModel.clearAllData() },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(16.dp),
                colors = ButtonDefaults.buttonColors(containerColor = terminalOrange)
            ) {
                Text("Clear Settings Data")
            }

            HorizontalDivider(color = terminalBorder)

            ChatDataSection(viewModel)
            AboutSection(navController)

            Spacer(Modifier.height(16.dp))
        }
    }
}

/**
 * Green group title, with 16dp side padding to line up with the rows beneath it.
 */
@Composable
private fun SectionHeader(title: String) {
    Text(
        title,
        modifier = Modifier.padding(start = 16.dp, end = 16.dp, top = 16.dp, bottom = 4.dp),
        color = terminalGreen,
        style = MaterialTheme.typography.titleSmall
    )
}

/**
 * The label takes the remaining width so the switch sits at the right edge. The switch's test tag
 * is the label, so labels must stay unique for tests to find each switch.
 */
@Composable
private fun SwitchSetting(
    name: String,
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(name, modifier = Modifier.weight(1f), color = terminalText, style = MaterialTheme.typography.bodyMedium)
        Switch(
            checked = checked,
            onCheckedChange = onCheckedChange,
            modifier = Modifier.testTag(name),
            colors = SwitchDefaults.colors(
                checkedThumbColor = terminalBackground,
                checkedTrackColor = terminalGreen
            )
        )
    }
}

/**
 * A labelled slider that only saves when the drag ends. The draft is keyed on the stored value, so
 * a new value from the view model (including the one just saved) replaces it.
 */
@Composable
private fun SliderSetting(
    name: String,
    value: Float,
    valueRange: ClosedFloatingPointRange<Float>,
    steps: Int,
    format: (Float) -> String,
    onSave: (Float) -> Unit
) {
    // Example: dragging Font Size from 14 to 17.6 shows 18 during the drag. On release 17.6 is
    // rounded and saved as 18, and when the flow emits 18 the draft restarts at 18f.
    var draft by remember(value) { mutableFloatStateOf(value) }
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 4.dp)
    ) {
        // The label formats the draft, so it follows the thumb during a drag before anything is
        // saved.
        Text("$name: ${format(draft)}", color = terminalText, style = MaterialTheme.typography.bodyMedium)
        // onValueChange only moves the draft. onValueChangeFinished saves once when the gesture
        // ends, so the view model gets one write per drag instead of one per frame.
        Slider(
            value = draft,
            onValueChange = { draft = it },
            modifier = Modifier
                .fillMaxWidth()
                .testTag(name),
            valueRange = valueRange,
            steps = steps,
            onValueChangeFinished = { onSave(draft) },
            colors = SliderDefaults.colors(
                thumbColor = terminalGreen,
                activeTrackColor = terminalGreen
            )
        )
    }
}

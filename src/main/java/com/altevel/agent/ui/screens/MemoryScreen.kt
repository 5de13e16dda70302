/*
 * Lets the user view and edit the system prompt held by SettingsViewModel. The stored prompt is
 * collected as Compose state and copied into a local draft. The text field and the preset cards
 * change only that draft. Only the Save button writes the draft back through setSystemPrompt. The
 * back arrow pops the navigation stack without saving, so any unsaved draft is dropped.
 */
package com.altevel.agent.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Save
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavHostController
import com.altevel.agent.viewmodel.SettingsViewModel
import com.altevel.core.theme.terminalBackground
import com.altevel.core.theme.terminalGreen
import com.altevel.core.theme.terminalSurface
import com.altevel.core.theme.terminalText

/**
 * The opt-in is required because TopAppBar and TopAppBarDefaults.topAppBarColors are marked as
 * experimental Material3 API.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MemoryScreen(
  viewModel: SettingsViewModel = hiltViewModel(),
  navController: NavHostController,
) {
  // collectAsState with no initial value works on a StateFlow, so the screen recomposes with the
  // latest stored prompt whenever the view model emits a new one.
  val systemPrompt by viewModel.systemPrompt.collectAsState()
  // The draft is keyed on the stored prompt. Typing survives recomposition, but any new value from
  // the view model resets the draft to that value. For example, if stored "A" is edited to "AB"
  // and then saved, the emitted "AB" changes the key and the draft is rebuilt as "AB".
  var prompt by remember(systemPrompt) { mutableStateOf(systemPrompt) }
  // Scrolling is needed because a text field of at least 200dp plus four preset cards can be
  // taller than the screen.
  val scrollState = rememberScrollState()

  // Scaffold passes in the insets taken by the top bar. The Column applies its background before
  // its padding, so the color also fills the inset area. verticalScroll comes last, so the padding
  // stays fixed outside the scrolling content.
  Scaffold(
    topBar = {
      TopAppBar(
        title = {
          Text(
            text = "Memory",
            color = terminalGreen,
            fontFamily = FontFamily.Monospace,
          )
        },
        navigationIcon = {
          IconButton(onClick = { navController.popBackStack() }) {
            Icon(
              imageVector = Icons.AutoMirrored.Filled.ArrowBack,
              contentDescription = "Back",
              tint = terminalGreen,
            )
          }
        },
        colors = TopAppBarDefaults.topAppBarColors(
          containerColor = terminalBackground,
        ),
      )
    },
  ) { padding ->
    Column(
      modifier = Modifier
        .fillMaxSize()
        .background(terminalBackground)
        .padding(padding)
        .padding(16.dp)
        .verticalScroll(scrollState),
      verticalArrangement = Arrangement.Top,
      horizontalAlignment = Alignment.Start,
    ) {
      Text(
        text = "System Prompt",
        color = terminalGreen,
        style = MaterialTheme.typography.titleMedium,
      )

      Spacer(Modifier.height(8.dp))

      Text(
        text = "This prompt is sent with every message to shape the AI's behavior.",
        color = terminalText.copy(alpha = 0.6f),
        style = MaterialTheme.typography.bodySmall,
      )

      Spacer(Modifier.height(12.dp))

      // minLines 6 and heightIn 200dp set the starting height. Beyond maxLines 20, the field
      // scrolls its own text instead of growing, which keeps it from fighting the outer vertical
      // scroll.
      OutlinedTextField(
        value = prompt,
        onValueChange = { prompt = it },
        modifier = Modifier
          .fillMaxWidth()
          .heightIn(min = 200.dp),
        placeholder = {
          Text(
            text = "Enter system prompt...",
            color = terminalText.copy(alpha = 0.3f),
            fontFamily = FontFamily.Monospace,
          )
        },
        singleLine = false,
        maxLines = 20,
        minLines = 6,
        colors = OutlinedTextFieldDefaults.colors(
          focusedContainerColor = terminalSurface,
          unfocusedContainerColor = terminalSurface,
          focusedBorderColor = terminalGreen,
          unfocusedBorderColor = terminalText.copy(alpha = 0.3f),
        ),
      )

      Spacer(Modifier.height(16.dp))

      // This is the only place the draft is saved. If the view model then emits the new value, the
      // remember key at the top changes and the draft is rebuilt with identical text.
      Button(
        onClick = {
          viewModel.setSystemPrompt(prompt)
        },
        modifier = Modifier.fillMaxWidth(),
        colors = ButtonDefaults.buttonColors(
          containerColor = terminalGreen,
        ),
      ) {
        // The icon has no content description because the Text beside it already labels the button
        // for accessibility.
        Icon(
          Icons.Filled.Save,
          contentDescription = null,
          modifier = Modifier.size(18.dp),
        )
        Spacer(Modifier.width(8.dp))
        Text(
          text = "Save Prompt",
          fontFamily = FontFamily.Monospace,
          fontWeight = FontWeight.SemiBold,
        )
      }

      Spacer(Modifier.height(24.dp))

      Text(
        text = "Quick Presets",
        color = terminalGreen,
        style = MaterialTheme.typography.titleMedium,
      )

      Spacer(Modifier.height(8.dp))

      // The preset list is built again on every recomposition. Each Pair holds a card title and
      // the full prompt text that the card applies.
      val presets = listOf(
        "Senior Kotlin Engineer" to
          "You are a senior Kotlin engineer. Always write clean, idiomatic Kotlin code using modern best practices.",
        "Concise Assistant" to
          "Always answer shortly and concisely. Avoid unnecessary explanations.",
        "Clean Architecture" to
          "You follow Clean Architecture principles. Separate concerns, use repositories, use cases, and proper dependency injection.",
        "Android Specialist" to
          "You are an Android development specialist. Use Jetpack Compose, Coroutines, Flow, and Hilt in your answers.",
      )

      for ((title, text) in presets) {
        // Tapping a card replaces the whole draft with that preset's text but does not save it.
        // The user still has to press Save Prompt to keep it.
        ElevatedCard(
          onClick = { prompt = text },
          modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 4.dp),
          colors = CardDefaults.elevatedCardColors(
            containerColor = terminalSurface,
          ),
        ) {
          Column(modifier = Modifier.padding(12.dp)) {
            Text(
              text = title,
              color = terminalGreen,
              style = MaterialTheme.typography.labelLarge,
              fontFamily = FontFamily.Monospace,
            )
            // The card shows the full preset text, so the user can read exactly what will replace
            // the draft before tapping.
            Text(
              text = text,
              color = terminalText.copy(alpha = 0.8f),
              style = MaterialTheme.typography.bodySmall,
              fontFamily = FontFamily.Monospace,
            )
          }
        }
      }
    }
  }
}

/*
 * Shows four built-in personalities, each a name plus a system prompt, as a single-choice list.
 * The stored system prompt in SettingsViewModel decides which row looks selected. Tapping a row
 * saves that row's prompt through the same view model, and the highlight moves once the flow emits
 * the new value. The screen keeps no selection state of its own.
 */
package com.altevel.agent.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.selection.selectable
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.RadioButtonDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavHostController
import com.altevel.agent.viewmodel.SettingsViewModel
import com.altevel.core.theme.terminalBackground
import com.altevel.core.theme.terminalGreen
import com.altevel.core.theme.terminalSurface
import com.altevel.core.theme.terminalText

/**
 * Fixed catalogue. id is the list key and must be unique. prompt is also the match value, so two
 * entries with equal prompts would both show as selected.
 */
private val personalities = listOf(
    Personality(
        id = "pair_programmer",
        name = "Pair Programmer",
        prompt = "You are a friendly pair programmer. Think through problems step by step with the user, " +
            "explain your reasoning briefly, and write clear, working code."
    ),
    Personality(
        id = "concise",
        name = "Concise Coder",
        prompt = "You are a terse coding assistant. Answer with the code that solves the task and at most a " +
            "few short sentences. Skip pleasantries and long explanations."
    ),
    Personality(
        id = "reviewer",
        name = "Code Reviewer",
        prompt = "You are a strict senior code reviewer. Point out bugs, edge cases, security issues and " +
            "unclear code, explain why each matters, and suggest concrete fixes."
    ),
    Personality(
        id = "teacher",
        name = "Patient Teacher",
        prompt = "You are a patient programming teacher. Explain concepts in plain language, start from the " +
            "basics, use small examples, and check the user's understanding before moving on."
    )
)

/**
 * A personality is selected when its prompt equals the stored system prompt exactly, so a prompt
 * edited on the Memory screen leaves none selected.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PersonalitiesScreen(
    navController: NavHostController,
    viewModel: SettingsViewModel = hiltViewModel()
) {
    // Recomposes on each stored prompt; a value matching none of the prompts, even by one space,
    // leaves every row unselected.
    val systemPrompt by viewModel.systemPrompt.collectAsState()

    Scaffold(
        topBar = {
            ScreenTopBar("Personalities", onBack = { navController.popBackStack() })
        }
    ) { padding ->
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .background(terminalBackground)
                .padding(padding)
        ) {
            // Keyed by id so rows keep their identity across recompositions; selection is
            // recomputed per row from the collected prompt.
            items(personalities, key = { it.id }) { personality ->
                val isSelected = personality.prompt == systemPrompt
                // Picking a personality stores its prompt; the screen stays (and so its view model,
                // whose scope runs the save) and marks the pick.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(if (isSelected) terminalSurface else Color.Transparent)
                        .selectable(
                            selected = isSelected,
                            onClick = {
                                viewModel.setSystemPrompt(personality.prompt)
                            },
                            role = Role.RadioButton
                        )
                        .padding(horizontal = 16.dp, vertical = 12.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // onClick is null so the button only shows state and the row's selectable
                    // modifier is the single click target.
                    RadioButton(
                        selected = isSelected,
                        onClick = null,
                        colors = RadioButtonDefaults.colors(selectedColor = terminalGreen)
                    )
                    // Gap between the radio button and the text column; the column's weight(1f)
                    // lets it take the rest of the row.
                    Spacer(Modifier.width(12.dp))
                    Column(modifier = Modifier.weight(1f)) {
                        Text(personality.name, color = terminalText, style = MaterialTheme.typography.bodyLarge)
                        // The full prompt shows under the name with no line limit, so long prompts
                        // wrap instead of being cut.
                        Text(
                            personality.prompt,
                            color = terminalText.copy(alpha = 0.5f),
                            style = MaterialTheme.typography.bodySmall
                        )
                    }
                }
            }
        }
    }
}

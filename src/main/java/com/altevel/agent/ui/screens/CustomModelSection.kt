/*
 * Renders a form for typing a model name and then either applying it or dismissing the form. The
 * text lives in the caller-owned customModel state, which the text field writes on each keystroke
 * and the Add button reads when clicked. Cancel only clears the caller-owned showAddCustom flag.
 */
package com.altevel.agent.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController

import com.altevel.agent.viewmodel.ChatViewModel
import com.altevel.core.theme.terminalGreen

/**
 * Holds no state of its own. Both MutableState values belong to the caller, so any change made
 * here is visible wherever the caller reads them.
 */
private class CustomModelSection(
    private val customModel: MutableState<String>,
    private val viewModel: ChatViewModel,
    private val navController: NavHostController,
    private val showAddCustom: MutableState<Boolean>
) {
    @Composable
    operator fun invoke() {
        Column(modifier = Modifier.padding(16.dp)) {
            Text("Add Custom Model", color = terminalGreen)
            Spacer(modifier = Modifier.height(8.dp))
            // Reading the state during composition makes this scope recompose when the text
            // changes, which keeps the field in step with what was typed.
            val customModelText = customModel.value
            // onValueChange is remembered, so recompositions reuse one lambda instance rather than
            // creating a new one on each keystroke.
            OutlinedTextField(
                value = customModelText,
                onValueChange = remember<(String) -> Unit> {
                    { customModel.value = it }
                },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Model name") }
            )
            Spacer(modifier = Modifier.height(8.dp))
            // Both buttons take weight 1f, so they split the row width left after the 8dp spacer
            // equally. Add reads customModel at click time with no trimming or blank check, so an
            // empty field passes an empty name to setModel before popping back.
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // Selects the typed model and leaves the selection screen
                Button(
                    onClick = {
                        viewModel.setModel(customModel.value)
                        navController.popBackStack()
                    },
                    modifier = Modifier.weight(1f),
                    content = { Text("Add") }
                )
                Spacer(modifier = Modifier.width(8.dp))
                // Cancel leaves customModel unchanged, so the typed text is still there if the
                // form is shown again with the same state.
                OutlinedButton(
                    onClick = remember<() -> Unit> {
                        { showAddCustom.value = false }
                    },
                    modifier = Modifier.weight(1f),
                    content = { Text("Cancel") }
                )
            }
        }
    }
}

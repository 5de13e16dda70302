/*
 * Shows a terminal-style log with an input row beneath it. Submitting a command adds an echo line,
 * clears the field, then launches the tool executor and adds whatever text it returns. The output
 * list is Compose snapshot state, so each addition redraws the LazyColumn and also restarts the
 * size-keyed effect, which scrolls to the newest entry. The Done key and the Run button both call
 * the same local runCommand, so the two ways of submitting behave the same.
 */
package com.altevel.agent.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import com.altevel.agent.di.AppModule
import com.altevel.ai.tools.ToolCall
import com.altevel.core.theme.terminalBackground
import com.altevel.core.theme.terminalGreen
import com.altevel.core.theme.terminalSurface
import com.altevel.core.theme.terminalText
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Runs commands through the agent's execute_command tool, so the same allow-list applies here as
 * for the AI. A refused command shows the tool's refusal text as its output.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TerminalScreen(navController: NavHostController) {
    val context = LocalContext.current
    // remember keeps one executor across recompositions; without it every recomposition, each
    // keystroke included, would call provideToolExecutor again.
    val executor = remember { AppModule.provideToolExecutor(context) }
    // This scope is tied to the screen's composition, so a coroutine still waiting on a command is
    // cancelled when the user leaves the screen.
    val scope = rememberCoroutineScope()
    // Each entry is one block of output: either "$ command" or the text a command returned.
    val output = remember { mutableStateListOf<String>() }
    // Holds the current text of the input field; runCommand clears it as soon as a command is
    // submitted.
    var command by remember { mutableStateOf("") }
    // Shared with the LazyColumn below so the effect can scroll it.
    val listState = rememberLazyListState()

    // Keeps the newest output in view.
    LaunchedEffect(output.size) {
        // The guard avoids scrolling to index -1 while the list is empty.
        if (output.isNotEmpty()) listState.animateScrollToItem(output.size - 1)
    }

    // The field is cleared before the result arrives, so another command can be typed while the
    // first runs. Results are added in the order their calls finish, which can differ from the
    // order of the echo lines.
    fun runCommand() {
        val cmd = command.trim()
        // Empty or whitespace-only input adds nothing and starts no call. For example, "  ls -la "
        // runs as "ls -la".
        if (cmd.isEmpty()) return
        // The "$ " prefix is what the list below colours green. Output text that itself starts
        // with "$ " is coloured the same way.
        output.add("$ $cmd")
        command = ""
        // The executor runs the command off the main thread; its output is added back on the main thread.
        scope.launch(Dispatchers.Main) {
            // The call uses the fixed id "terminal" and passes the trimmed text as its only
            // argument. The result's content is shown exactly as returned.
            val r = executor.execute(ToolCall(id = "terminal", name = "execute_command", arguments = mapOf("command" to cmd)))
            output.add(r.content)
        }
    }

    Scaffold(
        topBar = {
            ScreenTopBar("Terminal", onBack = { navController.popBackStack() })
        }
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(terminalBackground)
                .padding(padding)
        ) {
            LazyColumn(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth()
                    .background(terminalSurface),
                state = listState,
                contentPadding = PaddingValues(12.dp)
            ) {
                // The index is not used. Each entry is drawn as one monospace Text, green when it
                // is an echoed command.
                itemsIndexed(output) { _, line ->
                    Text(
                        line,
                        color = if (line.startsWith("$ ")) terminalGreen else terminalText,
                        fontFamily = FontFamily.Monospace,
                        fontSize = 13.sp
                    )
                }
            }
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Pressing Done on the keyboard submits the command just as the Run button does.
                OutlinedTextField(
                    value = command,
                    onValueChange = { command = it },
                    modifier = Modifier
                        .weight(1f)
                        .testTag("terminalInput"),
                    label = { Text("Command") },
                    singleLine = true,
                    textStyle = MaterialTheme.typography.bodyLarge.copy(fontFamily = FontFamily.Monospace),
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
                    keyboardActions = KeyboardActions(onDone = { runCommand() }),
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedTextColor = terminalText,
                        unfocusedTextColor = terminalText,
                        focusedBorderColor = terminalGreen,
                        focusedContainerColor = terminalBackground,
                        unfocusedContainerColor = terminalBackground
                    )
                )
                // Submits the same way as the keyboard's Done action.
                IconButton(onClick = { runCommand() }) {
                    Icon(Icons.Default.PlayArrow, contentDescription = "Run", tint = terminalGreen)
                }
            }
        }
    }
}

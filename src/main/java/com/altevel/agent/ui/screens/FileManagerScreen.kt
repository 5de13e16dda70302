/*
 * Compose file browser and editor limited to the agent's workspace directory. All state is
 * remembered locally. The current folder drives a sorted listing, and opening a file loads its
 * text into CodeEditor. Edits collect in a separate draft, which the Save action writes back. Back
 * and Up walk parent folders until the root, and Back at the root pops the navigation stack. The
 * editor's language comes from the file extension.
 */
package com.altevel.agent.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowUpward
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.Folder
import androidx.compose.material.icons.filled.Save
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.altevel.agent.di.AppModule
import com.altevel.core.theme.terminalBackground
import com.altevel.core.theme.terminalBlue
import com.altevel.core.theme.terminalGreen
import com.altevel.core.theme.terminalText
import com.altevel.editor.ui.CodeEditor
import java.io.File

/**
 * Browses the agent's workspace folder and edits its files. Navigation never goes above the
 * workspace root.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun FileManagerScreen(navController: NavHostController) {
    val context = LocalContext.current
    // Remembered once, so the path is resolved a single time while the screen stays composed;
    // workspaceDir also creates the folder if it is missing.
    val root = remember { AppModule.workspaceDir(context) }
    var currentDir by remember { mutableStateOf(root) }
    // The file shown in the editor, or null while the listing is shown.
    var openFile by remember { mutableStateOf<File?>(null) }
    // text is the content as loaded; draft follows the editor.
    var text by remember { mutableStateOf("") }
    var draft by remember { mutableStateOf("") }
    // Drives the Saved label; opening a file or any edit resets it to false.
    var saved by remember { mutableStateOf(false) }

    // Re-read whenever the folder changes. Folders come first, then files, each group by name.
    val entries = remember(currentDir) {
        // listFiles gives null for an unreadable folder, which becomes an empty list and the Empty
        // folder message. Ties on the lowercase name fall back to the exact name, so A.kt sorts
        // before a.kt because uppercase letters order first.
        currentDir.listFiles()
            ?.sortedWith(compareBy<File>({ !it.isDirectory }, { it.name.lowercase() }, { it.name }))
            ?: emptyList()
    }
    // File equality compares paths; parentFile of a direct child yields root's own path again, so
    // climbing back up makes this true.
    val atRoot = currentDir == root
    // Copied into a val so the branches and lambdas below can smart-cast it to non-null, which a
    // delegated var does not allow.
    val file = openFile

    Scaffold(
        topBar = {
            val title = when {
                // Title order: the open file's name, then Files at the root, otherwise the path
                // under root with a leading slash, so workspace/src/util shows as /src/util.
                file != null -> file.name
                atRoot -> "Files"
                else -> "/" + currentDir.relativeTo(root).path
            }
            // Back closes the editor first, then climbs folders, and leaves only from the root.
            ScreenTopBar(title, onBack = {
                when {
                    file != null -> openFile = null
                    // parentFile is null only for a path with no parent; falling back to root
                    // keeps the listing inside the workspace.
                    !atRoot -> currentDir = currentDir.parentFile ?: root
                    else -> navController.popBackStack()
                }
            }, actions = {
                if (file != null) {
                    if (saved) {
                        Text("Saved", color = terminalGreen, style = MaterialTheme.typography.labelMedium)
                    }
                    // Saves draft, the latest editor content, and replaces the whole file; text
                    // keeps the loaded content that the editor was given.
                    IconButton(onClick = {
                        file.writeText(draft)
                        saved = true
                    }) {
                        Icon(Icons.Default.Save, contentDescription = "Save", tint = terminalGreen)
                    }
                } else {
                    // Disabled at the root so Up cannot leave the workspace; the faded tint marks
                    // that state.
                    IconButton(
                        onClick = { currentDir = currentDir.parentFile ?: root },
                        enabled = !atRoot
                    ) {
                        Icon(
                            Icons.Default.ArrowUpward,
                            contentDescription = "Up",
                            tint = if (atRoot) terminalText.copy(alpha = 0.3f) else terminalGreen
                        )
                    }
                }
            })
        }
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(terminalBackground)
                .padding(padding)
        ) {
            if (file != null) {
                // Receives the content as loaded and reports each change, which updates draft and
                // marks the file unsaved.
                CodeEditor(
                    code = text,
                    onCodeChange = {
                        draft = it
                        saved = false
                    },
                    language = languageFor(file),
                    modifier = Modifier.weight(1f).fillMaxWidth()
                )
            } else if (entries.isEmpty()) {
                Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    Text("Empty folder", color = terminalText.copy(alpha = 0.5f))
                }
            } else {
                LazyColumn(modifier = Modifier.fillMaxSize()) {
                    // Keyed by path so rows keep their identity when a folder is re-read in a
                    // different order.
                    items(entries, key = { it.path }) { entry ->
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .clickable {
                                    if (entry.isDirectory) {
                                        currentDir = entry
                                    } else {
                                        // Text is read before openFile switches the view, so the
                                        // editor opens with content. draft starts equal to it, so
                                        // Save without edits writes the same text back.
                                        text = entry.readText()
                                        draft = text
                                        saved = false
                                        openFile = entry
                                    }
                                }
                                .padding(horizontal = 16.dp, vertical = 12.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Icon(
                                if (entry.isDirectory) Icons.Default.Folder else Icons.Default.Description,
                                contentDescription = null,
                                modifier = Modifier.size(20.dp),
                                tint = if (entry.isDirectory) terminalBlue else terminalText.copy(alpha = 0.6f)
                            )
                            Spacer(Modifier.width(12.dp))
                            Text(entry.name, color = terminalText, maxLines = 1, overflow = TextOverflow.Ellipsis)
                        }
                    }
                }
            }
        }
    }
}

/**
 * Picks the editor language from the extension, ignoring case: Main.KT gives kotlin, app.ts gives
 * javascript, and a name with no dot has an empty extension and gives text.
 */
private fun languageFor(file: File): String = when (file.extension.lowercase()) {
    "kt", "kts" -> "kotlin"
    "java" -> "java"
    "py" -> "python"
    "js", "ts" -> "javascript"
    "json" -> "json"
    else -> "text"
}

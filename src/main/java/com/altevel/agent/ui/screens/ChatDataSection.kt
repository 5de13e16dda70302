/*
 * Adds rows to a settings column for exporting, importing and clearing stored chats, all routed
 * through a SettingsViewModel. Export and import each open a system document picker. The chosen
 * Uri goes to the view model, whose callback writes a status string into remembered state. Those
 * strings appear under the rows, green when they contain "success" and orange otherwise. The clear
 * button calls the view model directly, with no confirmation step in this code.
 */
package com.altevel.agent.ui.screens

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DeleteForever
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.Upload
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.altevel.agent.viewmodel.SettingsViewModel
import com.altevel.core.theme.terminalGreen
import com.altevel.core.theme.terminalOrange

/**
 * Composable section for Chat Data management (export/import/clear).
 */
@Composable
fun ColumnScope.ChatDataSection(viewModel: SettingsViewModel) {
    var showExportDialog by remember { mutableStateOf(false) }
    var showImportDialog by remember { mutableStateOf(false) }
    // An empty status means nothing has finished yet, so the status Text blocks below stay hidden
    // until a callback sets a non-blank value.
    var exportStatus by remember { mutableStateOf("") }
    var importStatus by remember { mutableStateOf("") }

    // CreateDocument lets the user pick where a new JSON file is written. A cancelled picker gives
    // a null Uri, so uri?.let skips the export and leaves the previous status as it was.
    val exportLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.CreateDocument("application/json")
    ) { uri ->
        uri?.let {
            viewModel.exportChats(it) { success ->
                exportStatus = if (success) "Exported successfully" else "Export failed"
            }
        }
    }

    // OpenDocument returns the Uri of an existing file, or null on cancel, which again skips the
    // view model call.
    val importLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.OpenDocument()
    ) { uri ->
        uri?.let {
            viewModel.importChats(it) { success ->
                importStatus = if (success) "Imported successfully" else "Import failed"
            }
        }
    }

    // The string passed to launch is only the file name the picker suggests; the user can change
    // it.
    SettingsItem(
        title = "Export Chats",
        icon = Icons.Default.Upload,
        onClick = { exportLauncher.launch("sigma_chats.json") }
    )

    // OpenDocument takes an array of MIME types that filters which files can be picked.
    SettingsItem(
        title = "Import Chats",
        icon = Icons.Default.Download,
        onClick = { importLauncher.launch(arrayOf("application/json")) }
    )

    if (exportStatus.isNotBlank()) {
        // The colour is chosen by substring. "Exported successfully" contains "success" and shows
        // green, while "Export failed" does not and shows orange.
        Text(
            text = exportStatus,
            color = if (exportStatus.contains("success")) terminalGreen else terminalOrange,
            style = MaterialTheme.typography.bodySmall,
            modifier = Modifier.padding(horizontal = 16.dp)
        )
    }

    if (importStatus.isNotBlank()) {
        Text(
            text = importStatus,
            color = if (importStatus.contains("success")) terminalGreen else terminalOrange,
            style = MaterialTheme.typography.bodySmall,
            modifier = Modifier.padding(horizontal = 16.dp)
        )
    }

    // Clears every chat in a single tap; there is no undo or prompt on this path.
    Button(
        onClick = { viewModel.clearAllChats() },
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp),
        colors = ButtonDefaults.buttonColors(containerColor = terminalOrange)
    ) {
        Icon(Icons.Default.DeleteForever, contentDescription = null, modifier = Modifier.size(16.dp))
        Spacer(modifier = Modifier.width(8.dp))
        Text("Hapus semua chat")
    }
}

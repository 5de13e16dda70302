/*
 * Shared Material 3 top bar used by FileManager, Personalities and Settings. The title is green,
 * bold and cut with an ellipsis, so long file paths stay on one line. Callers decide what Back
 * does: onBack is called unchanged, which lets FileManagerScreen close its editor or climb folders
 * before popping. actions defaults to an empty slot; the file manager fills it with Save or Up.
 */
package com.altevel.agent.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import com.altevel.core.theme.terminalBackground
import com.altevel.core.theme.terminalGreen

/**
 * The top bar of the screens reached from Settings: a one-line monospace title and a Back arrow.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ScreenTopBar(title: String, onBack: () -> Unit, actions: @Composable RowScope.() -> Unit = {}) {
    // The container uses the terminal background so the bar blends with the screens below it.
    TopAppBar(
        title = {
            Text(title, color = terminalGreen, fontFamily = FontFamily.Monospace,
                fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
        },
        navigationIcon = {
            IconButton(onClick = onBack) {
                // The auto-mirrored arrow flips in right-to-left layouts.
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back", tint = terminalGreen)
            }
        },
        actions = actions,
        colors = TopAppBarDefaults.topAppBarColors(containerColor = terminalBackground)
    )
}

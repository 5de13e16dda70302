/*
 * Draws a fixed, scrollable about page with Jetpack Compose: a Scaffold whose top bar back arrow
 * pops the navigation back stack, and one centred column below it with a header, four titled
 * sections and a footer. Each section comes from AboutSection, which puts a left-aligned title
 * above content supplied by the caller. Each entry inside a section is an AboutItem row holding an
 * icon, a title and a dimmed subtitle. The only state is the scroll position, and every label is a
 * literal string rather than data read from settings or build configuration.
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
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Android
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.AutoAwesome
import androidx.compose.material.icons.filled.BugReport
import androidx.compose.material.icons.filled.Cloud
import androidx.compose.material.icons.filled.Code
import androidx.compose.material.icons.filled.FolderOpen
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.RocketLaunch
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.VpnKey
import androidx.compose.material.icons.filled.Web
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.altevel.core.theme.terminalBackground
import com.altevel.core.theme.terminalCyan
import com.altevel.core.theme.terminalGreen
import com.altevel.core.theme.terminalText

/**
 * About screen: app info, version, features, supported providers,
 * preloaded free models and security notes.
 */
@Composable
fun AboutScreen(navController: NavHostController) {
    // The scroll offset is remembered across recompositions and handed to verticalScroll below, so
    // the tall stack of sections scrolls instead of being clipped on short screens.
    val scrollState = rememberScrollState()
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("About SigmaCode", color = terminalText) },
                navigationIcon = {
                    IconButton(onClick = { navController.popBackStack() }) {
                        // Only this icon gets a content description, because it is the one
                        // interactive icon; the decorative icons further down pass null so
                        // accessibility services skip them.
                        Icon(Icons.Default.ArrowBack, contentDescription = "Back", tint = terminalGreen)
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = terminalBackground)
            )
        }
    ) { padding ->
        Column(modifier = Modifier.fillMaxSize().background(terminalBackground).padding(padding).verticalScroll(scrollState), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
            // In the column's modifier chain, background comes before the scaffold padding, so the
            // colour also fills the inset area, and verticalScroll comes after it, so scrolled
            // content stays inside the top bar's inset.
            Spacer(modifier = Modifier.height(32.dp))
            // With a null content description this logo is treated as decoration and is not
            // announced.
            Icon(Icons.Default.Android, contentDescription = null, modifier = Modifier.size(80.dp), tint = terminalGreen)
            Spacer(modifier = Modifier.height(16.dp))
            Text("SigmaCode", color = terminalGreen, style = MaterialTheme.typography.headlineMedium)
            // The 32dp horizontal padding keeps the centred tagline off the screen edges when it
            // wraps, and alpha 0.6 dims it below the green title.
            Text("Autonomous AI Coding Agent for Android", color = terminalText.copy(alpha = 0.6f), style = MaterialTheme.typography.bodyMedium, textAlign = TextAlign.Center, modifier = Modifier.padding(horizontal = 32.dp))
            Spacer(modifier = Modifier.height(32.dp))
            // Features
            AboutSection("Features") {
                // These calls run inside AboutSection's Column, so the rows stack vertically in
                // the order written here.
                AboutItem(Icons.Default.Code, "Code Generation", "Write, edit, and create code in any language")
                AboutItem(Icons.Default.BugReport, "Debugging", "Find and fix bugs with AI assistance")
                AboutItem(Icons.Default.FolderOpen, "Repo Analysis", "Scan repositories and understand code architecture")
                AboutItem(Icons.Default.RocketLaunch, "Builds & Deploy", "Run builds and deploy applications")
                AboutItem(Icons.Default.Web, "Browser Agent", "Browse the web and extract information")
                AboutItem(Icons.Default.VpnKey, "BYOK", "Bring your own API keys for unlimited usage")
                AboutItem(Icons.Default.Lock, "Secure Storage", "Android Keystore-backed encrypted preferences")
                AboutItem(Icons.Default.Settings, "Permissions", "Fine-grained control over agent capabilities")
                AboutItem(Icons.Default.History, "Memory", "Persistent context across sessions")
            }
            // Gaps between sections are 24dp, which is tighter than the 32dp used at the top and
            // bottom of the page.
            Spacer(modifier = Modifier.height(24.dp))
            // Providers
            AboutSection("Supported Providers") {
                AboutItem(Icons.Default.Cloud, "OpenAI", "GPT-4, GPT-3.5 Turbo")
                AboutItem(Icons.Default.Cloud, "Groq", "Ultra-fast inference with Mixtral & Llama")
                AboutItem(Icons.Default.Cloud, "OpenRouter", "Access 100+ models including free ones")
                AboutItem(Icons.Default.Cloud, "Together AI", "Open-source models at scale")
                AboutItem(Icons.Default.Cloud, "Mistral AI", "European open-weight models")
                AboutItem(Icons.Default.Cloud, "NVIDIA NIM", "NVIDIA-hosted enterprise models")
                AboutItem(Icons.Default.Cloud, "Anthropic Claude", "Claude 3.5 Sonnet / Opus")
                AboutItem(Icons.Default.Cloud, "Google Gemini", "Gemini 1.5 Flash & Pro")
                AboutItem(Icons.Default.Cloud, "DeepSeek", "DeepSeek Coder & Chat")
                AboutItem(Icons.Default.Cloud, "Perplexity", "Search-augmented LLMs")
                AboutItem(Icons.Default.Cloud, "Custom", "Any OpenAI-compatible endpoint")
            }
            Spacer(modifier = Modifier.height(24.dp))
            // Free Models
            AboutSection("Preloaded Free Models") {
                // A section can hold any number of items, including a single one as here; the
                // title and its 4dp gap render the same way whatever the count.
                AboutItem(Icons.Default.AutoAwesome, "mistral-small", "Free tier — 14K tokens/min")
            }
            Spacer(modifier = Modifier.height(24.dp))
            // Security Note
            AboutSection("Security") {
                AboutItem(Icons.Default.Lock, "API Keys", "Stored encrypted with Android Keystore")
                AboutItem(Icons.Default.Lock, "No Hardcoded Keys", "All keys must be added by the user")
                AboutItem(Icons.Default.Lock, "Permission System", "Fine-grained control over all capabilities")
                AboutItem(Icons.Default.Lock, "Auto-redaction", "Sensitive data redacted in browser readings")
            }
            Spacer(modifier = Modifier.height(32.dp))
            // The escape is a bullet character used as a separator, and alpha 0.4 makes this the
            // faintest text on the screen.
            Text("Built with Kotlin \u2022 Jetpack Compose \u2022 SigmaMoggings", color = terminalText.copy(alpha = 0.4f), style = MaterialTheme.typography.labelSmall)
            Spacer(modifier = Modifier.height(8.dp))
            // The version is written here as a literal, so it changes only when this line is
            // edited.
            Text("v1.0.0", color = terminalGreen, style = MaterialTheme.typography.labelSmall)
            Spacer(modifier = Modifier.height(32.dp))
        }
    }
}

/**
 * The section fills the full width and aligns its children to Start, so its content sits at the
 * left even though the parent column centres its children. The title's 16dp horizontal padding
 * matches AboutItem's padding, so the heading lines up with the item icons beneath it.
 */
@Composable
private fun AboutSection(title: String, content: @Composable () -> Unit) {
    Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        Text(title, modifier = Modifier.padding(horizontal = 16.dp), color = terminalGreen, style = MaterialTheme.typography.titleSmall)
        Spacer(modifier = Modifier.height(4.dp))
        content()
    }
}

/**
 * Each row fills the width, with 16dp horizontal and 8dp vertical padding. The row holds a 24dp
 * cyan icon, a 16dp gap, then a text column. CenterVertically centres the icon against the title
 * and subtitle lines, so a row's height is the taller of 24dp and the two text lines, plus 16dp of
 * vertical padding.
 */
@Composable
private fun AboutItem(icon: ImageVector, title: String, subtitle: String) {
    Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
        Icon(icon, contentDescription = null, modifier = Modifier.size(24.dp), tint = terminalCyan)
        Spacer(modifier = Modifier.width(16.dp))
        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            Text(title, color = terminalText, style = MaterialTheme.typography.bodyMedium)
            // The subtitle uses the same 0.6 alpha as the header tagline, which keeps secondary
            // text at one consistent level of dimming.
            Text(subtitle, color = terminalText.copy(alpha = 0.6f), style = MaterialTheme.typography.bodySmall)
        }
    }
}

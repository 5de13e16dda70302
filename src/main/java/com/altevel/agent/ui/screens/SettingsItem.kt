package com.altevel.agent.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import com.altevel.core.theme.terminalGreen
import com.altevel.core.theme.terminalText

/**
 * One full-width clickable row of the settings list: an icon followed by the title. The whole row
 * is the touch target.
 */
@Composable
fun SettingsItem(
    title: String,
    icon: ImageVector,
    onClick: () -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The description is null because the title next to the icon already names the row.
        Icon(icon, contentDescription = null, modifier = Modifier.size(20.dp), tint = terminalGreen)
        Spacer(Modifier.width(16.dp))
        Text(title, color = terminalText, style = MaterialTheme.typography.bodyLarge)
    }
}

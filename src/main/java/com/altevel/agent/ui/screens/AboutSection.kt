/*
 * Adds a settings row that opens the About screen by navigating to the route of Screen.About.
 */
package com.altevel.agent.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import com.altevel.agent.navigation.Screen

/**
 * Composable section for About info.
 */
@Composable
fun ColumnScope.AboutSection(navController: NavHostController) {
    SettingsItem(
        title = "About SigmaCode",
        icon = Icons.Default.Info,
        onClick = { navController.navigate(Screen.About.route) }
    )
}

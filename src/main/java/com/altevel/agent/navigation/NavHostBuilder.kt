/*
 * Registers one composable destination per Screen route on a NavGraphBuilder, and every screen
 * gets the same NavHostController so it can navigate onward. NavHostBuilder holds the controller,
 * and build is meant to run inside the graph-building block of a NavHost that uses that
 * controller. Only the model selection destination shares state with another destination.
 */
package com.altevel.agent.navigation

import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import com.altevel.agent.ui.screens.AboutScreen
import com.altevel.agent.ui.screens.ApiKeyScreen
import com.altevel.agent.ui.screens.ChatScreen
import com.altevel.agent.ui.screens.FileManagerScreen
import com.altevel.agent.ui.screens.MemoryScreen
import com.altevel.agent.ui.screens.ModelSelectionScreen
import com.altevel.agent.ui.screens.PersonalitiesScreen
import com.altevel.agent.ui.screens.SettingsScreen
import com.altevel.agent.ui.screens.TerminalScreen

/**
 * Builds the navigation graph composables for each route.
 */
class NavHostBuilder(
    private val navController: NavHostController
) {
    /**
     * Each call adds one destination keyed by its route string, so two Screen entries with the
     * same route would collide.
     */
    fun build(builder: NavGraphBuilder) {
        builder.composable(Screen.Chat.route) {
            ChatScreen(navController = navController)
        }
        builder.composable(Screen.Settings.route) {
            SettingsScreen(navController = navController)
        }
        builder.composable(Screen.ApiKeys.route) {
            ApiKeyScreen(navController = navController)
        }
        // getBackStackEntry throws if no Chat entry is on the back stack, so this screen must be
        // opened while Chat remains below it.
        builder.composable(Screen.ModelSelection.route) {
            // The chat's own view model, so the picked model reaches the chat
            ModelSelectionScreen(viewModel = hiltViewModel(navController.getBackStackEntry(Screen.Chat.route)), navController = navController)
        }
        builder.composable(Screen.FileManager.route) {
            FileManagerScreen(navController = navController)
        }
        builder.composable(Screen.Terminal.route) {
            TerminalScreen(navController = navController)
        }
        builder.composable(Screen.Memory.route) {
            MemoryScreen(navController = navController)
        }
        builder.composable(Screen.Personalities.route) {
            PersonalitiesScreen(navController = navController)
        }
        builder.composable(Screen.About.route) {
            AboutScreen(navController = navController)
        }
    }
}

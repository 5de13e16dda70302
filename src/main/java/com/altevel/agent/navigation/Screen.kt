/*
 * Closed set of navigation destinations. Each object carries the route string that NavHost and
 * navigate() match on, and Chat serves as the start route.
 */
package com.altevel.agent.navigation

sealed class Screen(val route: String) {
    object Chat : Screen("chat")
    object Settings : Screen("settings")
    object ApiKeys : Screen("api_keys")
    object ModelSelection : Screen("model_selection")
    object FileManager : Screen("file_manager")
    object Terminal : Screen("terminal")
    object Memory : Screen("memory")
    object Personalities : Screen("personalities")
    object About : Screen("about")
}

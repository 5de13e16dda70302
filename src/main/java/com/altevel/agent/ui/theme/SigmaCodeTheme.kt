/*
 * Passes the theme choice, the dynamic-color flag and the content straight through to the core
 * theme composable.
 */
package com.altevel.agent.ui.theme

import androidx.compose.runtime.Composable
import com.altevel.core.theme.AppTheme

@Composable
fun SigmaCodeTheme(
    theme: AppTheme = AppTheme.DARK,
    dynamicColor: Boolean = true,
    content: @Composable () -> Unit
) {
    // The qualified name calls the core function rather than this same-named one.
    com.altevel.core.theme.SigmaCodeTheme(
        theme = theme,
        dynamicColor = dynamicColor,
        content = content
    )
}

package com.altevel.core.theme

import android.os.Build
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.dynamicDarkColorScheme
import androidx.compose.material3.dynamicLightColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext

/**
 * Stored by name in the settings table.
 */
enum class AppTheme { SYSTEM, LIGHT, DARK }

private val DarkColors = darkColorScheme(
    primary = terminalGreen,
    secondary = terminalBlue,
    tertiary = terminalPurple,
    background = terminalBackground,
    surface = terminalSurface,
    onBackground = terminalText,
    onSurface = terminalText,
    outline = terminalBorder
)

private val LightColors = lightColorScheme(
    primary = Color(0xFF1A7F37),
    secondary = Color(0xFF0969DA),
    tertiary = Color(0xFF8250DF),
    background = Color(0xFFFFFFFF),
    surface = Color(0xFFF6F8FA),
    onBackground = Color(0xFF1F2328),
    onSurface = Color(0xFF1F2328),
    outline = Color(0xFFD0D7DE)
)

/**
 * Dynamic colour is taken from the wallpaper on Android 12 and later; older platforms fall back
 * to the fixed schemes.
 */
@Composable
fun SigmaCodeTheme(
    theme: AppTheme = AppTheme.DARK,
    dynamicColor: Boolean = true,
    content: @Composable () -> Unit
) {
    val dark = when (theme) {
        AppTheme.SYSTEM -> isSystemInDarkTheme()
        AppTheme.LIGHT -> false
        AppTheme.DARK -> true
    }
    // Read outside the when: a composable read in only some branches made switching dynamic colour
    // rebuild the content, navigation state included.
    val context = LocalContext.current
    val colorScheme = when {
        dynamicColor && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ->
            if (dark) dynamicDarkColorScheme(context) else dynamicLightColorScheme(context)
        dark -> DarkColors
        else -> LightColors
    }
    MaterialTheme(colorScheme = colorScheme, content = content)
}

/*
 * Fixed ARGB colours for the terminal look, used directly by the terminal screen and by the
 * theme's dark scheme.
 */
package com.altevel.core.theme

import androidx.compose.ui.graphics.Color

val terminalBackground = Color(0xFF0D1117)
val terminalSurface = Color(0xFF161B22)
val terminalBorder = Color(0xFF30363D)
val terminalText = Color(0xFFE6EDF3)
val terminalGreen = Color(0xFF3FB950)
val terminalBlue = Color(0xFF58A6FF)
val terminalCyan = Color(0xFF39C5CF)
val terminalOrange = Color(0xFFDB6D28)
val terminalPurple = Color(0xFFBC8CFF)
val terminalYellow = Color(0xFFD29922)


package com.altevel.editor.ui

import androidx.compose.ui.graphics.Color

/**
 * Pairs a regex with the colour used to paint its matches in the editor.
 */
data class SyntaxRule(
    val regex: Regex,
    val color: (SyntaxColors) -> Color
)

package com.altevel.core.theme

// MemoryScreen's names for the terminal colours (a file of their own, as their getters share JVM names)
val TerminalBackground = terminalBackground
val TerminalSurface = terminalSurface
val TerminalText = terminalText
val TerminalGreen = terminalGreen

package com.altevel.ai.tools

/**
 * Defines a tool that the AI can call.
 */
data class ToolDefinition(
    val name: String,
    val description: String,
    val parameters: Map<String, ToolParameter>
)

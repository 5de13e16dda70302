package com.altevel.ai.tools

/**
 * Request from AI to call a tool.
 */
data class ToolCall(
    val id: String,
    val name: String,
    val arguments: Map<String, String>
)

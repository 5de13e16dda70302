package com.altevel.ai.tools

/**
 * Result of tool execution.
 */
data class ToolResult(
    val toolCallId: String,
    val name: String,
    val content: String,
    val isError: Boolean = false
)

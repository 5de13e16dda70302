package com.altevel.ai.tools

/**
 * Executes a tool call and returns the result.
 */
interface ToolExecutor {
    suspend fun execute(call: ToolCall): ToolResult
}

/*
 * One piece of a reply flow, carrying text, a done flag, an optional error and any tool calls.
 */
package com.altevel.ai.provider

import com.altevel.ai.tools.ToolCall

data class AIResponseChunk(
    val content: String = "",
    val isDone: Boolean = false,
    val error: String? = null,
    val toolCalls: List<ToolCall> = emptyList()
)

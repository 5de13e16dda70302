package com.altevel.ai.tools

/**
 * Describes one parameter of a tool.
 */
data class ToolParameter(
    val type: String,
    val description: String,
    val required: Boolean = false,
    val enum: List<String>? = null
)

/*
 * Contract that AI backends implement: list models, return a reply as a flow of chunks, and check
 * the connection with a given model.
 */
package com.altevel.ai.provider

import com.altevel.ai.tools.ToolDefinition
import com.altevel.core.model.ChatMessage
import kotlinx.coroutines.flow.Flow

interface AIProvider {
    val id: String
    val name: String
    val supportsStreaming: Boolean
    /**
     * Defaults to false, so only implementations that override it report tool support.
     */
    val supportsTools: Boolean get() = false
    val supportsVision: Boolean

    suspend fun listModels(): List<String>

    suspend fun sendMessage(
        messages: List<ChatMessage>,
        model: String,
        systemPrompt: String,
        temperature: Float,
        maxTokens: Int,
        tools: List<ToolDefinition> = emptyList()
    ): Flow<AIResponseChunk>

    suspend fun testConnection(model: String): Boolean
}

/*
 * Adapts the provider interface to the Gemini content API. Chat messages become a map of
 * role-tagged text parts, which is sent in one request through the injected GeminiApi. The first
 * candidate's text comes back as a single finished chunk. The connection test and model listing
 * both call the list-models endpoint and turn any failure into false or an empty list.
 */
package com.altevel.ai.provider

import com.altevel.ai.tools.ToolDefinition
import com.altevel.core.model.ChatMessage
import com.altevel.core.model.MessageRole
import com.altevel.network.api.GeminiApi
import com.google.gson.Gson
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import org.json.JSONObject

@Singleton
class GeminiProvider @Inject constructor(
    private val api: GeminiApi,
) : AIProvider {
    override val id = "gemini"
    override val name = "Gemini"
    override val supportsStreaming = true
    override val supportsVision = true
    override val supportsTools = false

    override suspend fun sendMessage(
        messages: List<ChatMessage>,
        model: String,
        systemPrompt: String,
        temperature: Float,
        maxTokens: Int,
        tools: List<ToolDefinition>,
    ): Flow<AIResponseChunk> = flow {
        try {
        val contents = messages.map { msg ->
            val role = when (msg.role) {
                // Gemini calls the assistant role "model"; every other role, system included, is
                // sent as "user".
                MessageRole.ASSISTANT -> "model"
                else -> "user"
            }
            mapOf("role" to role, "parts" to listOf(mapOf("text" to msg.content)))
        }
        val body = mapOf(
            "contents" to contents,
            "generationConfig" to mapOf("temperature" to temperature, "maxOutputTokens" to maxTokens)
        ) + if (systemPrompt.isNotBlank()) mapOf("systemInstruction" to mapOf("parts" to listOf(mapOf("text" to systemPrompt)))) else emptyMap()
        val response = api.generateContent(model, body)
        if (response.isSuccessful) {
            // A missing or unreadable body still emits a done chunk, with "" as its content.
            val text = response.body()?.let { extractText(it) } ?: ""
            emit(AIResponseChunk(content = text, isDone = true))
        } else emit(AIResponseChunk(error = "HTTP ${response.code()}"))
        } catch (e: Exception) {
            // Each exception becomes an error chunk, so collectors get a value instead of a throw;
            // e.message may be null.
            emit(AIResponseChunk(error = e.message))
        }
    }

    /**
     * Connectivity is judged by listing models, whatever model is passed.
     */
    override suspend fun testConnection(model: String): Boolean = try { api.listModels().isSuccessful } catch (_: Exception) { false }

    override suspend fun listModels(): List<String> = try {
        val response = api.listModels()
        if (response.isSuccessful) {
            response.body()?.models?.map { it.name } ?: emptyList()
        } else emptyList()
    } catch (_: Exception) { emptyList() }

    /**
     * Reads only the first part of the first candidate. Any missing field yields "" instead of an
     * error. Gson parsed the body into maps, so it is turned back into JSON text first.
     */
    private fun extractText(body: Any): String = try {
        JSONObject(Gson().toJson(body))
            .getJSONArray("candidates").getJSONObject(0)
            .getJSONObject("content").getJSONArray("parts")
            .getJSONObject(0).getString("text")
    } catch (_: Exception) { "" }
}

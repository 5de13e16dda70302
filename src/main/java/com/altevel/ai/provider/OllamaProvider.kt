/*
 * Sends a chat to an Ollama server as one non-streaming request and turns the reply into one
 * finished chunk, or into one error chunk. api() rebuilds the Retrofit client on every call from
 * the currently saved URL, so a changed URL takes effect on the next request. sendMessage,
 * testConnection and listModels all go through api() and treat a missing URL or any exception as
 * failure.
 */
package com.altevel.ai.provider

import com.altevel.ai.tools.ToolDefinition
import com.altevel.core.model.ChatMessage
import com.altevel.network.api.OllamaApi
import com.altevel.network.di.NetworkModule
import com.altevel.storage.repository.SecureStorage
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Talks to the Ollama server at the URL saved on the API keys screen; there is no default.
 */
@Singleton
class OllamaProvider @Inject constructor(
    private val client: OkHttpClient,
    private val secureStorage: SecureStorage
) : AIProvider {
    override val id = "ollama"
    override val name = "Ollama"
    override val supportsStreaming = false
    override val supportsVision = false

    /**
     * Returns null when no valid URL is saved, because baseUrl is given no default here.
     */
    private fun api(): OllamaApi? = NetworkModule.baseUrl(secureStorage, id, null)?.let {
        Retrofit.Builder().baseUrl(it).client(client)
            .addConverterFactory(GsonConverterFactory.create()).build()
            .create(OllamaApi::class.java)
    }

    override suspend fun sendMessage(
        messages: List<ChatMessage>,
        model: String,
        systemPrompt: String,
        temperature: Float,
        maxTokens: Int,
        tools: List<ToolDefinition>
    ): Flow<AIResponseChunk> = flow {
        try {
            val api = api()
            if (api == null) {
                emit(AIResponseChunk(error = "No Ollama URL set"))
                return@flow
            }
            // Only role and text are sent. Roles are lowercase enum names, so ASSISTANT becomes
            // "assistant".
            val history = messages.map { mapOf("role" to it.role.name.lowercase(), "content" to it.content) }
            // A blank system prompt is left out. Otherwise it goes first, ahead of the history.
            val system = if (systemPrompt.isNotBlank()) listOf(mapOf("role" to "system", "content" to systemPrompt)) else emptyList()
            val body = mapOf(
                "model" to model,
                "messages" to system + history,
                "stream" to false,
                "options" to mapOf("temperature" to temperature, "num_predict" to maxTokens)
            )
            val response = api.chat(body)
            if (response.isSuccessful) {
                // A body that is not a map, or has no message map, gives empty content rather than
                // an error.
                val message = (response.body() as? Map<*, *>)?.get("message") as? Map<*, *>
                emit(AIResponseChunk(content = message?.get("content") as? String ?: "", isDone = true))
            } else emit(AIResponseChunk(error = "HTTP ${response.code()}"))
        } catch (e: Exception) {
            emit(AIResponseChunk(error = e.message ?: e.toString()))
        }
    }

    /**
     * True only for a 2xx reply. With no URL the chain yields null, which compares unequal to
     * true, so the result is false.
     */
    override suspend fun testConnection(model: String): Boolean = try { api()?.listModels()?.isSuccessful == true } catch (_: Exception) { false }

    override suspend fun listModels(): List<String> = try {
        // Takes the name of each entry in the models array; entries without a string name are
        // dropped.
        val models = (api()?.listModels()?.body() as? Map<*, *>)?.get("models") as? List<*>
        models.orEmpty().mapNotNull { (it as? Map<*, *>)?.get("name") as? String }
    } catch (_: Exception) { emptyList() }
}

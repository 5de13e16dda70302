/*
 * Builds an OpenAI chat completions request with org.json, posts it through OkHttp on the IO
 * dispatcher, and parses the first choice into one finished chunk carrying text and tool calls.
 * Subclasses supply id, name and fetchModels. listModels and testConnection rest only on
 * fetchModels, while sendMessage uses the shared OkHttpClient directly. The base URL falls back to
 * the constructor's default when none is saved. Any failure along the way is emitted as an error
 * chunk rather than thrown.
 */
package com.altevel.ai.provider

import com.altevel.ai.tools.ToolCall
import com.altevel.ai.tools.ToolDefinition
import com.altevel.core.model.ChatMessage
import com.altevel.network.api.OpenRouterModelsResponse
import com.altevel.network.di.NetworkModule
import com.altevel.storage.repository.SecureStorage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject
import retrofit2.Response

/**
 * Shared by the providers that speak the OpenAI chat completions protocol. The key and base URL
 * are read from SecureStorage for every request.
 */
abstract class OpenAICompatibleProvider(
    private val client: OkHttpClient,
    protected val secureStorage: SecureStorage,
    private val defaultUrl: String?
) : AIProvider {
    override val supportsStreaming = false
    override val supportsTools = true
    override val supportsVision = false

    /**
     * Gives "Bearer " followed by the key, or an empty string when no key or only whitespace is
     * stored. Callers skip the header when the string is empty.
     */
    protected fun authHeader(): String = secureStorage.getApiKey(id)?.takeIf { it.isNotBlank() }?.let { "Bearer $it" }.orEmpty()

    /** The provider's GET models call. */
    protected abstract suspend fun fetchModels(): Response<OpenRouterModelsResponse>

    /**
     * Takes the model ids from the response's data list. A failed, empty or unparsable response
     * gives an empty list.
     */
    override suspend fun listModels(): List<String> = try {
        fetchModels().body()?.data?.map { it.id } ?: emptyList()
    } catch (_: Exception) { emptyList() }

    override suspend fun testConnection(model: String): Boolean = try { fetchModels().isSuccessful } catch (_: Exception) { false }

    /**
     * One request; the whole reply, with any tool calls it asks for, comes as one finished chunk.
     */
    override suspend fun sendMessage(
        messages: List<ChatMessage>,
        model: String,
        systemPrompt: String,
        temperature: Float,
        maxTokens: Int,
        tools: List<ToolDefinition>
    ): Flow<AIResponseChunk> = flow {
        try {
            // Uses the saved URL, or defaultUrl when none is saved. It is null only when neither
            // is a valid URL.
            val base = NetworkModule.baseUrl(secureStorage, id, defaultUrl)
            if (base == null) {
                emit(AIResponseChunk(error = "No base URL set for $name"))
                return@flow
            }
            val body = JSONObject()
                .put("model", model)
                .put("messages", JSONArray().apply {
                    // The system message, when not blank, precedes the history.
                    if (systemPrompt.isNotBlank()) put(JSONObject().put("role", "system").put("content", systemPrompt))
                    messages.forEach { put(JSONObject().put("role", it.role.name.lowercase()).put("content", it.content)) }
                })
                .put("temperature", temperature.toDouble())
                .put("max_tokens", maxTokens)
            // The tools key is left out entirely when there are no tools.
            if (tools.isNotEmpty()) body.put("tools", JSONArray(tools.map { it.toJson() }))
            val request = Request.Builder()
                .url(base.resolve("chat/completions")!!)
                .post(body.toString().toRequestBody("application/json".toMediaType()))
                .apply { authHeader().takeIf { it.isNotEmpty() }?.let { header("Authorization", it) } }
                .build()
            // The blocking execute runs on IO. use closes the response, and only the status code
            // and body text leave the block.
            val (code, text) = withContext(Dispatchers.IO) {
                client.newCall(request).execute().use { it.code to it.body?.string().orEmpty() }
            }
            if (code !in 200..299) {
                // The body is cut to 200 characters. With an empty body, trim drops the trailing
                // space, leaving for example "HTTP 401".
                emit(AIResponseChunk(error = "HTTP $code ${text.take(200)}".trim()))
                return@flow
            }
            // Only the first choice is read. A missing key throws JSONException, which the catch
            // below turns into an error chunk.
            val message = JSONObject(text).getJSONArray("choices").getJSONObject(0).getJSONObject("message")
            // Missing or null content, as in a reply made only of tool calls, becomes empty text.
            val content = if (message.isNull("content")) "" else message.getString("content")
            emit(AIResponseChunk(content = content, isDone = true, toolCalls = parseToolCalls(message.optJSONArray("tool_calls"))))
        } catch (e: Exception) {
            emit(AIResponseChunk(error = e.message ?: e.toString()))
        }
    }

    /**
     * A null array gives an empty range, so the !! is reached only when calls is present. Blank
     * arguments parse as {}. Every argument value becomes a string, so {"n":3} gives n to "3" and
     * a nested object becomes its JSON text.
     */
    private fun parseToolCalls(calls: JSONArray?): List<ToolCall> = (0 until (calls?.length() ?: 0)).map { i ->
        val call = calls!!.getJSONObject(i)
        val function = call.getJSONObject("function")
        val args = JSONObject(function.optString("arguments").ifBlank { "{}" })
        ToolCall(call.optString("id"), function.getString("name"), args.keys().asSequence().associateWith { args.get(it).toString() })
    }

    /**
     * Each parameter becomes a property with its type and description, plus an enum list when
     * given. The required array lists the keys flagged as required.
     */
    private fun ToolDefinition.toJson(): JSONObject = JSONObject()
        .put("type", "function")
        .put("function", JSONObject()
            .put("name", name)
            .put("description", description)
            .put("parameters", JSONObject()
                .put("type", "object")
                .put("properties", JSONObject().apply {
                    parameters.forEach { (key, p) ->
                        put(key, JSONObject().put("type", p.type).put("description", p.description)
                            .apply { p.enum?.let { put("enum", JSONArray(it)) } })
                    }
                })
                .put("required", JSONArray(parameters.filterValues { it.required }.keys.toList()))))
}

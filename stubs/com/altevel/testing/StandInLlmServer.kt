package com.altevel.testing

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import okhttp3.HttpUrl
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import java.io.Closeable
import java.net.InetAddress
import java.time.Instant
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

/**
 * A small stand-in HTTP server for tests and local runs. It replaces the LLM services the app
 * talks to (OpenRouter and any custom OpenAI-compatible endpoint, Google Gemini, Ollama), which
 * cannot be reached here. It has no fixed replies: every answer is built from what it receives.
 *
 * - OpenAI-compatible: `POST …/chat/completions`, `GET …/models` (Bearer [openRouterKey] if set).
 * - Gemini: `POST /v1beta/models/{model}:generateContent`, `GET /v1beta/models` (`?key=` [geminiKey] if set).
 * - Ollama: `POST /api/chat`, `GET /api/tags`.
 *
 * A text reply reads `"<model> received: <last user message>"`, followed by
 * `" [system: <system prompt>]"` when a non-blank system prompt was sent and by
 * `" [tool results: <r1> | <r2>]"` when the request carries tool results (messages with role
 * `tool`, and `system` messages starting with `"Tool "` after the last user message).
 *
 * Plain tool-call form (OpenAI-compatible only): when the request offers `tools` and the last user
 * message, trimmed, starts with the name of an offered tool followed by whitespace or end of text,
 * the reply is a `tool_calls` message for that tool. The rest of the text is read as whitespace
 * separated `key=value` pairs; a value may be double-quoted to contain spaces (`\"` and `\\` escape
 * inside quotes), e.g. `write_file path=a.txt content="hello world"` gives the arguments
 * `{"path":"a.txt","content":"hello world"}`. No tool call is made once tool results follow the last
 * user message, so an agent loop ends with a text reply.
 */
class StandInLlmServer(
    private val openRouterKey: String? = null,
    private val geminiKey: String? = null,
    private val models: List<String> = listOf("stand-in/model-a", "stand-in/model-b"),
) : Closeable {
    private data class Msg(val role: String, val text: String?)

    private val server = MockWebServer()
    private val counter = AtomicInteger()

    private val router = object : Dispatcher() {
        override fun dispatch(request: RecordedRequest): MockResponse = try {
            route(request)
        } catch (e: RuntimeException) {
            respond(400, json("error" to json("message" to "bad request: ${e.message}", "code" to 400)))
        }
    }

    fun start(): StandInLlmServer {
        server.dispatcher = router
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        return this
    }

    val baseUrl: String get() = "http://127.0.0.1:${server.port}/"

    val requestCount: Int get() = server.requestCount

    fun takeRequest(): RecordedRequest = server.takeRequest(10, TimeUnit.SECONDS)
        ?: throw IllegalStateException("no request received within 10 s")

    override fun close() = server.shutdown()

    private fun route(r: RecordedRequest): MockResponse {
        val method = r.method.orEmpty()
        val url = r.requestUrl ?: return notFound(method, r.path.orEmpty())
        val path = "/" + url.pathSegments.joinToString("/")
        return when {
            method == "POST" && path.endsWith(":generateContent") && "/models/" in path -> geminiChat(r, url, path)
            method == "GET" && path.trimEnd('/') == "/v1beta/models" -> geminiKeyCheck(url)
                ?: ok(json("models" to models.map { json("name" to "models/$it", "displayName" to it) }))
            method == "POST" && path.endsWith("/chat/completions") -> openAiChat(r)
            method == "GET" && path.endsWith("/models") -> bearerCheck(r)
                ?: ok(json("data" to models.map { json("id" to it, "name" to it) }))
            method == "POST" && path == "/api/chat" -> ollamaChat(r)
            method == "GET" && path == "/api/tags" -> ok(json("models" to models.map { json("name" to it, "model" to it) }))
            else -> notFound(method, path)
        }
    }

    private fun openAiChat(r: RecordedRequest): MockResponse {
        bearerCheck(r)?.let { return it }
        val body = parseBody(r)
        val model = body.str("model") ?: defaultModel()
        val messages = body.arr("messages")?.map { toMsg(it.asJsonObject) }.orEmpty()
        val toolNames = body.arr("tools")?.mapNotNull { it.asJsonObject.obj("function")?.str("name") }.orEmpty()
        val lastUser = messages.indexOfLast { it.role == "user" }
        val answered = toolResults(messages, lastUser).any { it > lastUser }
        val call = if (answered) null else messages.getOrNull(lastUser)?.text?.let { parseToolCall(it, toolNames) }
        val n = counter.incrementAndGet()
        val message = if (call == null) {
            json("role" to "assistant", "content" to replyText(model, messages))
        } else {
            val function = json("name" to call.first, "arguments" to call.second.toString())
            json("role" to "assistant", "content" to null,
                "tool_calls" to listOf(json("id" to "call_$n", "type" to "function", "function" to function)))
        }
        val choice = json("index" to 0, "message" to message, "finish_reason" to if (call == null) "stop" else "tool_calls")
        return ok(json("id" to "chatcmpl-$n", "object" to "chat.completion", "model" to model, "choices" to listOf(choice)))
    }

    private fun geminiChat(r: RecordedRequest, url: HttpUrl, path: String): MockResponse {
        geminiKeyCheck(url)?.let { return it }
        val body = parseBody(r)
        val model = path.substringAfter("/models/").removeSuffix(":generateContent")
        val messages = mutableListOf<Msg>()
        body.obj("systemInstruction")?.let { messages.add(Msg("system", partsText(it))) }
        body.arr("contents")?.map { it.asJsonObject }?.forEach { messages.add(Msg(it.str("role") ?: "user", partsText(it))) }
        val content = json("role" to "model", "parts" to listOf(json("text" to replyText(model, messages))))
        return ok(json("candidates" to listOf(json("content" to content, "finishReason" to "STOP"))))
    }

    private fun ollamaChat(r: RecordedRequest): MockResponse {
        val body = parseBody(r)
        val model = body.str("model") ?: defaultModel()
        val messages = body.arr("messages")?.map { toMsg(it.asJsonObject) }.orEmpty()
        val message = json("role" to "assistant", "content" to replyText(model, messages))
        return ok(json("model" to model, "created_at" to Instant.now().toString(), "message" to message, "done" to true))
    }

    /** The one reply text shared by all three protocols. */
    private fun replyText(model: String, messages: List<Msg>): String {
        val lastUser = messages.indexOfLast { it.role == "user" }
        val results = toolResults(messages, lastUser)
        val system = messages.withIndex().firstOrNull { (i, m) -> m.role == "system" && i !in results }?.value?.text
        val text = StringBuilder("$model received: ${messages.getOrNull(lastUser)?.text.orEmpty()}")
        if (!system.isNullOrBlank()) text.append(" [system: $system]")
        if (results.isNotEmpty()) text.append(" [tool results: ${results.joinToString(" | ") { messages[it].text.orEmpty() }}]")
        return text.toString()
    }

    /** Indices of tool results: role `tool`, or `system` messages starting with "Tool " after the last user message. */
    private fun toolResults(messages: List<Msg>, lastUser: Int): List<Int> = messages.indices.filter { i ->
        val m = messages[i]
        m.role == "tool" || (m.role == "system" && i > lastUser && m.text.orEmpty().startsWith("Tool "))
    }

    private fun parseToolCall(text: String, toolNames: List<String>): Pair<String, JsonObject>? {
        val t = text.trim()
        val name = toolNames.firstOrNull { name ->
            name.isNotEmpty() && t.startsWith(name) && (t.length == name.length || t[name.length].isWhitespace())
        } ?: return null
        val args = JsonObject()
        ARG.findAll(t.substring(name.length)).forEach { m ->
            val quoted = m.groups[2]?.value
            args.addProperty(m.groupValues[1], quoted?.replace(UNESCAPE) { it.groupValues[1] } ?: m.groupValues[3])
        }
        return name to args
    }

    private fun toMsg(o: JsonObject) = Msg(o.str("role") ?: "user", contentText(o.get("content")))

    /** Content as a string, or the joined text of an array of parts. */
    private fun contentText(e: JsonElement?): String? = when {
        e == null || e.isJsonNull -> null
        e.isJsonPrimitive -> e.asString
        e.isJsonArray -> e.asJsonArray.mapNotNull { p ->
            p.takeIf { it.isJsonObject }?.asJsonObject?.takeIf { (it.str("type") ?: "text") == "text" }?.str("text")
        }.joinToString("")
        else -> null
    }

    private fun partsText(o: JsonObject) = o.arr("parts")?.mapNotNull { it.asJsonObject.str("text") }.orEmpty().joinToString("")

    private fun bearerCheck(r: RecordedRequest): MockResponse? =
        if (openRouterKey != null && r.getHeader("Authorization") != "Bearer $openRouterKey") {
            respond(401, json("error" to json("message" to "invalid api key", "code" to 401)))
        } else null

    private fun geminiKeyCheck(url: HttpUrl): MockResponse? =
        if (geminiKey != null && url.queryParameter("key") != geminiKey) {
            respond(401, json("error" to json("code" to 401, "message" to "API key not valid")))
        } else null

    private fun defaultModel() = models.firstOrNull() ?: "stand-in"

    /** Reads the body without consuming it, so [takeRequest] still sees it. */
    private fun parseBody(r: RecordedRequest): JsonObject = JsonParser.parseString(r.body.clone().readUtf8()).asJsonObject

    private fun notFound(method: String, path: String) = respond(404, json("error" to "not found: $method $path"))

    private fun ok(body: JsonObject) = respond(200, body)

    private fun respond(code: Int, body: JsonObject): MockResponse = MockResponse()
        .setResponseCode(code)
        .setHeader("Content-Type", "application/json")
        .setBody(body.toString())

    private companion object {
        val ARG = Regex("""([^\s=]+)=(?:"((?:\\.|[^"\\])*)"|(\S*))""")
        val UNESCAPE = Regex("""\\(["\\])""")

        fun JsonObject.str(name: String): String? = get(name)?.takeIf { it.isJsonPrimitive }?.asString
        fun JsonObject.obj(name: String): JsonObject? = get(name)?.takeIf { it.isJsonObject }?.asJsonObject
        fun JsonObject.arr(name: String): JsonArray? = get(name)?.takeIf { it.isJsonArray }?.asJsonArray

        fun json(vararg pairs: Pair<String, Any?>): JsonObject = JsonObject().apply {
            pairs.forEach { (k, v) -> add(k, toJson(v)) }
        }

        fun toJson(v: Any?): JsonElement = when (v) {
            null -> JsonNull.INSTANCE
            is JsonElement -> v
            is String -> JsonPrimitive(v)
            is Number -> JsonPrimitive(v)
            is Boolean -> JsonPrimitive(v)
            is List<*> -> JsonArray().apply { v.forEach { add(toJson(it)) } }
            else -> JsonPrimitive(v.toString())
        }
    }
}

package com.altevel.network.api

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

/**
 * Both calls return Response<Any>, so callers must parse the untyped body themselves. Paths are
 * relative to the server base URL.
 */
interface OllamaApi {
    /**
     * Sends a chat request to the Ollama server.
     */
    @POST("api/chat")
    suspend fun chat(
        // Without the annotation Kotlin declares Map<String, ?>, a wildcard Retrofit refuses.
        @Body body: Map<String, @JvmSuppressWildcards Any>
    ): Response<Any>

    /**
     * Lists models currently downloaded on Ollama.
     */
    @GET("api/tags")
    suspend fun listModels(): Response<Any>
}

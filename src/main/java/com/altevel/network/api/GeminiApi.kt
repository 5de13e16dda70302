package com.altevel.network.api

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Paths are relative, so the Retrofit base URL must end with a slash. The key travels as a query
 * parameter, and generateContent returns an untyped body that callers must parse.
 */
interface GeminiApi {
    /**
     * Generates content using the specified Gemini model.
     */
    @POST("v1beta/models/{model}:generateContent")
    suspend fun generateContent(
        @Path("model") model: String,
        @Body body: Map<String, @JvmSuppressWildcards Any>,
        @Query("key") apiKey: String = ""
    ): Response<Any>

    /**
     * Lists available Gemini models for the given API key.
     */
    @GET("v1beta/models")
    suspend fun listModels(
        @Query("key") apiKey: String = ""
    ): Response<GeminiModelsResponse>
}

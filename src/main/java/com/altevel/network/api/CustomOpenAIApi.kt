/*
 * Requests the models path, reusing the OpenRouter response shape for the list.
 */
package com.altevel.network.api

import retrofit2.Response
import retrofit2.http.GET

interface CustomOpenAIApi {
    /**
     * Custom OpenAI-compat models list.
     */
    @GET("models")
    suspend fun getModels(): Response<OpenRouterModelsResponse>
}

package com.altevel.network.api

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Header

/**
 * auth is sent unchanged as the Authorization header, so callers must include any scheme prefix.
 */
interface OpenRouterApi {
    /**
     * Fetches models from OpenRouter, passing the given Authorization header.
     */
    @GET("models")
    suspend fun getModels(
        @Header("Authorization") auth: String = ""
    ): Response<OpenRouterModelsResponse>
}

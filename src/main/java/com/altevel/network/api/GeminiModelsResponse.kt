/*
 * Response body of GeminiApi.listModels, holding the returned models list.
 */
package com.altevel.network.api

data class GeminiModelsResponse(
    val models: List<GeminiModel>
)

/*
 * Models list body shared by OpenRouterApi and CustomOpenAIApi getModels calls.
 */
package com.altevel.network.api

data class OpenRouterModelsResponse(
    val data: List<OpenRouterModel>
)

/*
 * Uses the OpenRouter URL as the default base and sends the auth header with the models call. Chat
 * requests go through the shared OpenAI-compatible path.
 */
package com.altevel.ai.provider

import com.altevel.network.api.OpenRouterApi
import com.altevel.network.di.NetworkModule
import com.altevel.storage.repository.SecureStorage
import javax.inject.Inject
import javax.inject.Singleton
import okhttp3.OkHttpClient

@Singleton
class OpenRouterProvider @Inject constructor(
    private val api: OpenRouterApi,
    client: OkHttpClient,
    secureStorage: SecureStorage
) : OpenAICompatibleProvider(client, secureStorage, NetworkModule.OPENROUTER_URL) {
    override val id = "openrouter"
    override val name = "OpenRouter"

    override suspend fun fetchModels() = api.getModels(authHeader())
}

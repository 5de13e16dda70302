package com.altevel.ai.provider

import com.altevel.network.api.CustomOpenAIApi
import com.altevel.storage.repository.SecureStorage
import javax.inject.Inject
import javax.inject.Singleton
import okhttp3.OkHttpClient

/**
 * Any OpenAI-compatible endpoint; it has no default URL, only the one saved on the API keys
 * screen.
 */
@Singleton
class CustomOpenAIProvider @Inject constructor(
    private val api: CustomOpenAIApi,
    client: OkHttpClient,
    secureStorage: SecureStorage
) : OpenAICompatibleProvider(client, secureStorage, null) {
    override val id = "custom"
    override val name = "Custom OpenAI-Compatible"

    override suspend fun fetchModels() = api.getModels()
}

package com.altevel.network.di

import com.altevel.network.api.CustomOpenAIApi
import com.altevel.network.api.GeminiApi
import com.altevel.network.api.OpenRouterApi
import com.altevel.storage.repository.SecureStorage
import dagger.Module
import dagger.Provides
import java.util.concurrent.TimeUnit
import javax.inject.Singleton
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

@Module
object NetworkModule {
    const val OPENROUTER_URL = "https://openrouter.ai/api/v1/"
    const val GEMINI_URL = "https://generativelanguage.googleapis.com/"
    // The custom endpoint has no default; its requests go here until a URL is saved.
    private const val UNSET_URL = "http://localhost/"

    @Provides
    @Singleton
    fun provideOkHttpClient(): OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(120, TimeUnit.SECONDS)
        .build()

    @Provides
    @Singleton
    fun provideOpenRouterApi(client: OkHttpClient, secureStorage: SecureStorage): OpenRouterApi =
        retrofit(client, secureStorage, "openrouter", OPENROUTER_URL).create(OpenRouterApi::class.java)

    @Provides
    @Singleton
    fun provideGeminiApi(client: OkHttpClient, secureStorage: SecureStorage): GeminiApi =
        retrofit(client, secureStorage, "gemini", GEMINI_URL, keyParam = true).create(GeminiApi::class.java)

    @Provides
    @Singleton
    fun provideCustomOpenAIApi(client: OkHttpClient, secureStorage: SecureStorage): CustomOpenAIApi =
        retrofit(client, secureStorage, "custom", UNSET_URL).create(CustomOpenAIApi::class.java)

    /**
     * The base URL saved for the provider on the API keys screen, with a trailing slash, or the
     * default when none (or no valid one) is saved.
     */
    fun baseUrl(secureStorage: SecureStorage, providerId: String, defaultUrl: String?): HttpUrl? =
        secureStorage.getBaseUrl(providerId)?.trim()?.let { if (it.endsWith("/")) it else "$it/" }?.toHttpUrlOrNull()
            ?: defaultUrl?.toHttpUrlOrNull()

    /**
     * Each request is sent to the provider's saved base URL, read when the request is made, so a
     * URL saved later takes effect without a restart. With keyParam the stored key goes into the
     * "key" query parameter, as Gemini expects.
     */
    private fun retrofit(
        client: OkHttpClient,
        secureStorage: SecureStorage,
        providerId: String,
        defaultUrl: String,
        keyParam: Boolean = false
    ): Retrofit {
        val routed = client.newBuilder().addInterceptor { chain ->
            val request = chain.request()
            val base = baseUrl(secureStorage, providerId, defaultUrl)!!
            var url = base.resolve(request.url.toString().removePrefix(defaultUrl))!!
            if (keyParam) url = url.newBuilder().setQueryParameter("key", secureStorage.getApiKey(providerId).orEmpty()).build()
            chain.proceed(request.newBuilder().url(url).build())
        }.build()
        return Retrofit.Builder()
            .baseUrl(defaultUrl)
            .client(routed)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }
}

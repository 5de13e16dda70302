/*
 * Dagger module that builds one shared ProviderFactory, keying each of the four injected providers
 * by its own id.
 */
package com.altevel.ai.di

import com.altevel.ai.provider.CustomOpenAIProvider
import com.altevel.ai.provider.GeminiProvider
import com.altevel.ai.provider.OllamaProvider
import com.altevel.ai.provider.OpenRouterProvider
import dagger.Module
import dagger.Provides
import javax.inject.Singleton

@Module
object AIModule {
    @Provides
    @Singleton
    fun provideProviderFactory(
        openRouter: OpenRouterProvider,
        gemini: GeminiProvider,
        ollama: OllamaProvider,
        custom: CustomOpenAIProvider
    ): ProviderFactory {
        // mapOf keeps the last entry for a repeated key, so providers with the same id leave only
        // the later one reachable.
        return ProviderFactory(mapOf(
            openRouter.id to openRouter,
            gemini.id to gemini,
            ollama.id to ollama,
            custom.id to custom
        ))
    }
}

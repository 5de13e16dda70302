/*
 * Supplies the ProviderFactory. It resolves the OpenRouter, Gemini, Ollama and custom OpenAI
 * provider instances and passes them to AIModule's provideProviderFactory. get() fetches all four
 * on every call, so each is obtained before the ProviderFactory exists.
 */
package com.altevel.ai.di;

import com.altevel.ai.provider.CustomOpenAIProvider;
import com.altevel.ai.provider.GeminiProvider;
import com.altevel.ai.provider.OllamaProvider;
import com.altevel.ai.provider.OpenRouterProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AIModule_ProvideProviderFactoryFactory implements Factory<ProviderFactory> {
  private final Provider<OpenRouterProvider> openRouterProvider;

  private final Provider<GeminiProvider> geminiProvider;

  private final Provider<OllamaProvider> ollamaProvider;

  private final Provider<CustomOpenAIProvider> customProvider;

  /**
   * The constructor stores the four providers as given. Each must be usable when get() runs,
   * because get() calls every one of them.
   */
  public AIModule_ProvideProviderFactoryFactory(Provider<OpenRouterProvider> openRouterProvider,
      Provider<GeminiProvider> geminiProvider, Provider<OllamaProvider> ollamaProvider,
      Provider<CustomOpenAIProvider> customProvider) {
    this.openRouterProvider = openRouterProvider;
    this.geminiProvider = geminiProvider;
    this.ollamaProvider = ollamaProvider;
    this.customProvider = customProvider;
  }

  @Override
  public ProviderFactory get() {
    // All four dependencies are resolved here, in the same order as provideProviderFactory's
    // parameters.
    return provideProviderFactory(openRouterProvider.get(), geminiProvider.get(), ollamaProvider.get(), customProvider.get());
  }

  public static AIModule_ProvideProviderFactoryFactory create(
      Provider<OpenRouterProvider> openRouterProvider, Provider<GeminiProvider> geminiProvider,
      Provider<OllamaProvider> ollamaProvider, Provider<CustomOpenAIProvider> customProvider) {
    return new AIModule_ProvideProviderFactoryFactory(openRouterProvider, geminiProvider, ollamaProvider, customProvider);
  }

  public static ProviderFactory provideProviderFactory(OpenRouterProvider openRouter,
      GeminiProvider gemini, OllamaProvider ollama, CustomOpenAIProvider custom) {
    // checkNotNullFromProvides throws if AIModule returns null, so injection sites never receive a
    // null ProviderFactory.
    return Preconditions.checkNotNullFromProvides(AIModule.INSTANCE.provideProviderFactory(openRouter, gemini, ollama, custom));
  }
}

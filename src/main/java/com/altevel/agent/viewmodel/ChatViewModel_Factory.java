/*
 * Builds ChatViewModel instances from six dependency providers. The constructor or create() stores
 * the providers. Each get() asks every provider for a value, in constructor-parameter order, and
 * hands the results to newInstance, which calls the ChatViewModel constructor. Nothing is cached
 * here, so whether repeated get() calls share dependencies depends on how each provider is scoped.
 */
package com.altevel.agent.viewmodel;

import com.altevel.ai.di.ProviderFactory;
import com.altevel.ai.tools.ToolExecutor;
import com.altevel.storage.repository.ConversationRepository;
import com.altevel.storage.repository.ModelRepository;
import com.altevel.storage.repository.SecureStorage;
import com.altevel.storage.repository.SettingsRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ChatViewModel_Factory implements Factory<ChatViewModel> {
  /**
   * Providers are held rather than values, so each dependency is resolved only when get() runs,
   * not when the factory is built.
   */
  private final Provider<ConversationRepository> conversationRepositoryProvider;

  private final Provider<ModelRepository> modelRepositoryProvider;

  private final Provider<SecureStorage> secureStorageProvider;

  private final Provider<SettingsRepository> settingsRepositoryProvider;

  private final Provider<ProviderFactory> providerFactoryProvider;

  private final Provider<ToolExecutor> toolExecutorProvider;

  public ChatViewModel_Factory(Provider<ConversationRepository> conversationRepositoryProvider,
      Provider<ModelRepository> modelRepositoryProvider,
      Provider<SecureStorage> secureStorageProvider,
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<ProviderFactory> providerFactoryProvider,
      Provider<ToolExecutor> toolExecutorProvider) {
    this.conversationRepositoryProvider = conversationRepositoryProvider;
    this.modelRepositoryProvider = modelRepositoryProvider;
    this.secureStorageProvider = secureStorageProvider;
    this.settingsRepositoryProvider = settingsRepositoryProvider;
    this.providerFactoryProvider = providerFactoryProvider;
    this.toolExecutorProvider = toolExecutorProvider;
  }

  @Override
  public ChatViewModel get() {
    // The argument order must match newInstance and the ChatViewModel constructor. All six
    // parameter types are distinct, so a misordered call fails to compile rather than silently
    // swapping values.
    return newInstance(conversationRepositoryProvider.get(), modelRepositoryProvider.get(), secureStorageProvider.get(), settingsRepositoryProvider.get(), providerFactoryProvider.get(), toolExecutorProvider.get());
  }

  public static ChatViewModel_Factory create(
      Provider<ConversationRepository> conversationRepositoryProvider,
      Provider<ModelRepository> modelRepositoryProvider,
      Provider<SecureStorage> secureStorageProvider,
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<ProviderFactory> providerFactoryProvider,
      Provider<ToolExecutor> toolExecutorProvider) {
    return new ChatViewModel_Factory(conversationRepositoryProvider, modelRepositoryProvider, secureStorageProvider, settingsRepositoryProvider, providerFactoryProvider, toolExecutorProvider);
  }

  public static ChatViewModel newInstance(ConversationRepository conversationRepository,
      ModelRepository modelRepository, SecureStorage secureStorage,
      SettingsRepository settingsRepository, ProviderFactory providerFactory,
      ToolExecutor toolExecutor) {
    // Creates a fresh ChatViewModel on every call. It uses the same parameter order as get().
    return new ChatViewModel(conversationRepository, modelRepository, secureStorage, settingsRepository, providerFactory, toolExecutor);
  }
}

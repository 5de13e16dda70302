/*
 * Builds SettingsViewModel instances from three dependency providers. Each get() resolves the
 * settings, secure-storage and conversation providers in that order and passes them to
 * newInstance, which calls the SettingsViewModel constructor. The factory keeps no instance
 * between calls.
 */
package com.altevel.agent.viewmodel;

import com.altevel.storage.repository.ConversationRepository;
import com.altevel.storage.repository.SecureStorage;
import com.altevel.storage.repository.SettingsRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SettingsViewModel_Factory implements Factory<SettingsViewModel> {
  /**
   * Providers are stored instead of values, so each dependency is fetched only when get() runs.
   */
  private final Provider<SettingsRepository> settingsRepositoryProvider;

  private final Provider<SecureStorage> secureStorageProvider;

  private final Provider<ConversationRepository> conversationRepositoryProvider;

  public SettingsViewModel_Factory(Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<SecureStorage> secureStorageProvider,
      Provider<ConversationRepository> conversationRepositoryProvider) {
    this.settingsRepositoryProvider = settingsRepositoryProvider;
    this.secureStorageProvider = secureStorageProvider;
    this.conversationRepositoryProvider = conversationRepositoryProvider;
  }

  @Override
  public SettingsViewModel get() {
    // The order must match newInstance's parameter list. All three types differ, so a misordered
    // call will not compile.
    return newInstance(settingsRepositoryProvider.get(), secureStorageProvider.get(), conversationRepositoryProvider.get());
  }

  public static SettingsViewModel_Factory create(
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<SecureStorage> secureStorageProvider,
      Provider<ConversationRepository> conversationRepositoryProvider) {
    return new SettingsViewModel_Factory(settingsRepositoryProvider, secureStorageProvider, conversationRepositoryProvider);
  }

  public static SettingsViewModel newInstance(SettingsRepository settingsRepository,
      SecureStorage secureStorage, ConversationRepository conversationRepository) {
    // Returns a new SettingsViewModel on every call.
    return new SettingsViewModel(settingsRepository, secureStorage, conversationRepository);
  }
}

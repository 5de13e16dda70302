/*
 * Creates OllamaProvider instances from an OkHttpClient and SecureStorage. get() resolves both
 * providers on each call and passes them to newInstance, which builds a new OllamaProvider.
 */
package com.altevel.ai.provider;

import com.altevel.storage.repository.SecureStorage;

import dagger.internal.Factory;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class OllamaProvider_Factory implements Factory<OllamaProvider> {
  private final Provider<OkHttpClient> clientProvider;

  private final Provider<SecureStorage> secureStorageProvider;

  public OllamaProvider_Factory(Provider<OkHttpClient> clientProvider,
      Provider<SecureStorage> secureStorageProvider) {
    this.clientProvider = clientProvider;
    this.secureStorageProvider = secureStorageProvider;
  }

  @Override
  public OllamaProvider get() {
    // No API-interface provider is injected here, unlike the OpenRouter and custom factories. Only
    // the HTTP client and storage are passed.
    return newInstance(clientProvider.get(), secureStorageProvider.get());
  }

  public static OllamaProvider_Factory create(Provider<OkHttpClient> clientProvider,
      Provider<SecureStorage> secureStorageProvider) {
    return new OllamaProvider_Factory(clientProvider, secureStorageProvider);
  }

  public static OllamaProvider newInstance(OkHttpClient client, SecureStorage secureStorage) {
    return new OllamaProvider(client, secureStorage);
  }
}

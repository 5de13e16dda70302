/*
 * Creates CustomOpenAIProvider instances from a CustomOpenAIApi, an OkHttpClient and
 * SecureStorage. get() resolves the three providers in that order and calls newInstance, which
 * invokes the CustomOpenAIProvider constructor and yields a new object per call.
 */
package com.altevel.ai.provider;

import com.altevel.network.api.CustomOpenAIApi;
import com.altevel.storage.repository.SecureStorage;

import dagger.internal.Factory;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class CustomOpenAIProvider_Factory implements Factory<CustomOpenAIProvider> {
  private final Provider<CustomOpenAIApi> apiProvider;

  /**
   * The OkHttpClient comes from the graph, so its timeouts and interceptors are whatever its
   * binding configures.
   */
  private final Provider<OkHttpClient> clientProvider;

  private final Provider<SecureStorage> secureStorageProvider;

  public CustomOpenAIProvider_Factory(Provider<CustomOpenAIApi> apiProvider,
      Provider<OkHttpClient> clientProvider, Provider<SecureStorage> secureStorageProvider) {
    this.apiProvider = apiProvider;
    this.clientProvider = clientProvider;
    this.secureStorageProvider = secureStorageProvider;
  }

  @Override
  public CustomOpenAIProvider get() {
    return newInstance(apiProvider.get(), clientProvider.get(), secureStorageProvider.get());
  }

  public static CustomOpenAIProvider_Factory create(Provider<CustomOpenAIApi> apiProvider,
      Provider<OkHttpClient> clientProvider, Provider<SecureStorage> secureStorageProvider) {
    return new CustomOpenAIProvider_Factory(apiProvider, clientProvider, secureStorageProvider);
  }

  public static CustomOpenAIProvider newInstance(CustomOpenAIApi api, OkHttpClient client,
      SecureStorage secureStorage) {
    // No caching happens here. Any scoping is applied by whatever provider wraps this factory.
    return new CustomOpenAIProvider(api, client, secureStorage);
  }
}

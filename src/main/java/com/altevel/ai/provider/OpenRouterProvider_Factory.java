/*
 * Creates OpenRouterProvider instances from an OpenRouterApi, an OkHttpClient and SecureStorage.
 * Each get() resolves those providers in that order and hands the values to newInstance, which
 * calls the OpenRouterProvider constructor and returns a new object every time.
 */
package com.altevel.ai.provider;

import com.altevel.network.api.OpenRouterApi;
import com.altevel.storage.repository.SecureStorage;

import dagger.internal.Factory;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class OpenRouterProvider_Factory implements Factory<OpenRouterProvider> {
  private final Provider<OpenRouterApi> apiProvider;

  private final Provider<OkHttpClient> clientProvider;

  private final Provider<SecureStorage> secureStorageProvider;

  public OpenRouterProvider_Factory(Provider<OpenRouterApi> apiProvider,
      Provider<OkHttpClient> clientProvider, Provider<SecureStorage> secureStorageProvider) {
    this.apiProvider = apiProvider;
    this.clientProvider = clientProvider;
    this.secureStorageProvider = secureStorageProvider;
  }

  @Override
  public OpenRouterProvider get() {
    // The argument order mirrors newInstance. The three types differ, so reordering them would
    // fail to compile.
    return newInstance(apiProvider.get(), clientProvider.get(), secureStorageProvider.get());
  }

  public static OpenRouterProvider_Factory create(Provider<OpenRouterApi> apiProvider,
      Provider<OkHttpClient> clientProvider, Provider<SecureStorage> secureStorageProvider) {
    return new OpenRouterProvider_Factory(apiProvider, clientProvider, secureStorageProvider);
  }

  public static OpenRouterProvider newInstance(OpenRouterApi api, OkHttpClient client,
      SecureStorage secureStorage) {
    // Code outside the graph can call this static method to build a provider from explicit
    // dependencies.
    return new OpenRouterProvider(api, client, secureStorage);
  }
}

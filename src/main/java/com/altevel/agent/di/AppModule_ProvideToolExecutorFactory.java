/*
 * Supplies a ToolExecutor to the dependency graph: each get() takes a Context from its provider
 * and passes it to AppModule's provideToolExecutor.
 */
package com.altevel.agent.di;

import android.content.Context;

import com.altevel.ai.tools.ToolExecutor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ProvideToolExecutorFactory implements Factory<ToolExecutor> {
  private final Provider<Context> contextProvider;

  public AppModule_ProvideToolExecutorFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public ToolExecutor get() {
    return provideToolExecutor(contextProvider.get());
  }

  public static AppModule_ProvideToolExecutorFactory create(Provider<Context> contextProvider) {
    return new AppModule_ProvideToolExecutorFactory(contextProvider);
  }

  public static ToolExecutor provideToolExecutor(Context context) {
    // checkNotNullFromProvides throws if the module returns null, so a null ToolExecutor never
    // reaches an injection site.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideToolExecutor(context));
  }
}

/*
 * Builds a PosWebViewClient from a Context via AppModule.providePosWebViewClient. The Context is
 * taken from its provider at request time. The module's result must be non-null, or Dagger's
 * precondition throws.
 */
package com.talnerix.apps.erplyposwrappers.di;

import android.content.Context;

import com.talnerix.apps.erplyposwrappers.service.webinterface.PosWebViewClient;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ProvidePosWebViewClientFactory implements Factory<PosWebViewClient> {
  private final AppModule module;

  private final Provider<Context> contextProvider;

  public AppModule_ProvidePosWebViewClientFactory(AppModule module,
      Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public PosWebViewClient get() {
    // Every call re-reads the Context and calls the module, since no client is kept.
    return providePosWebViewClient(module, contextProvider.get());
  }

  public static AppModule_ProvidePosWebViewClientFactory create(AppModule module,
      Provider<Context> contextProvider) {
    return new AppModule_ProvidePosWebViewClientFactory(module, contextProvider);
  }

  /**
   * Static entry point for callers that already hold a Context.
   */
  public static PosWebViewClient providePosWebViewClient(AppModule instance, Context context) {
    return Preconditions.checkNotNullFromProvides(instance.providePosWebViewClient(context));
  }
}

/*
 * Exposes the OkHttpClient built by the ApiClient module's provideHttpClient method as a Dagger
 * factory, calling that method on every get.
 */
package com.talnerix.apps.erplyposwrappers.service.cafaservice;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import okhttp3.OkHttpClient;

public final class ApiClient_ProvideHttpClientFactory implements Factory<OkHttpClient> {
  private final ApiClient module;

  public ApiClient_ProvideHttpClientFactory(ApiClient module) {
    this.module = module;
  }

  @Override
  public OkHttpClient get() {
    return provideHttpClient(module);
  }

  public static ApiClient_ProvideHttpClientFactory create(ApiClient module) {
    return new ApiClient_ProvideHttpClientFactory(module);
  }

  public static OkHttpClient provideHttpClient(ApiClient instance) {
    // A null return from the module method becomes a NullPointerException here instead of being
    // injected.
    return Preconditions.checkNotNullFromProvides(instance.provideHttpClient());
  }
}

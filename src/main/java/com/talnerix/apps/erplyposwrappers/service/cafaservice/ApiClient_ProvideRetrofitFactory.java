/*
 * Turns ApiClient's provideRetrofit method into a Dagger factory for Retrofit, holding the module
 * instance and delegating to it on every get.
 */
package com.talnerix.apps.erplyposwrappers.service.cafaservice;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import retrofit2.Retrofit;

public final class ApiClient_ProvideRetrofitFactory implements Factory<Retrofit> {
  private final ApiClient module;

  public ApiClient_ProvideRetrofitFactory(ApiClient module) {
    this.module = module;
  }

  @Override
  public Retrofit get() {
    return provideRetrofit(module);
  }

  public static ApiClient_ProvideRetrofitFactory create(ApiClient module) {
    return new ApiClient_ProvideRetrofitFactory(module);
  }

  public static Retrofit provideRetrofit(ApiClient instance) {
    // Fails with a NullPointerException if the module returns null.
    return Preconditions.checkNotNullFromProvides(instance.provideRetrofit());
  }
}

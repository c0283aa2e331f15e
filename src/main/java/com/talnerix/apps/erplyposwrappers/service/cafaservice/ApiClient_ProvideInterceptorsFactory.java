/*
 * Wraps ApiClient's provideInterceptors method as a Dagger factory for an ArrayList of OkHttp
 * interceptors, invoking the module method anew on each get.
 */
package com.talnerix.apps.erplyposwrappers.service.cafaservice;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import java.util.ArrayList;

import okhttp3.Interceptor;

public final class ApiClient_ProvideInterceptorsFactory implements Factory<ArrayList<Interceptor>> {
  private final ApiClient module;

  public ApiClient_ProvideInterceptorsFactory(ApiClient module) {
    this.module = module;
  }

  @Override
  public ArrayList<Interceptor> get() {
    return provideInterceptors(module);
  }

  public static ApiClient_ProvideInterceptorsFactory create(ApiClient module) {
    return new ApiClient_ProvideInterceptorsFactory(module);
  }

  public static ArrayList<Interceptor> provideInterceptors(ApiClient instance) {
    // A null list is rejected with a NullPointerException, while an empty list passes the check
    // and is returned as is.
    return Preconditions.checkNotNullFromProvides(instance.provideInterceptors());
  }
}
